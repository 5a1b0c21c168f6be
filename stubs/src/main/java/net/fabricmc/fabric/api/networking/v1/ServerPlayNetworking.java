// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers and sending to a player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    // Set by the game stand-in: takes a decoded server-to-client payload to the client of that player.
    public static volatile BiConsumer<class_3222, class_8710> sink;

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().codec(type) == null) {
            throw new IllegalArgumentException("no C2S payload type registered for " + type);
        }
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    // Hands a received client-to-server payload to its receiver; false when none is registered.
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_8710 payload, Context context) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, context);
        return true;
    }

    // A payload for a player who has left is dropped, as in the game.
    public static void send(class_3222 player, class_8710 payload) {
        BiConsumer<class_3222, class_8710> target = sink;
        if (target == null) {
            return;
        }
        target.accept(player, PayloadTypeRegistry.playS2C().transfer(payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();
    }
}
