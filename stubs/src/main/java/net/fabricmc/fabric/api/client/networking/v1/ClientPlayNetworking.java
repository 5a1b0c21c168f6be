// Stand-in for Fabric API's ClientPlayNetworking: client-side payload receivers and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static final Context CONTEXT = new Context() {};
    // Set by the game stand-in while connected: takes a decoded client-to-server payload to the server.
    public static volatile Consumer<class_8710> sink;

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    // Hands a received server-to-client payload to its receiver; false when none is registered.
    @SuppressWarnings("unchecked")
    public static boolean deliver(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return false;
        }
        handler.receive(payload, CONTEXT);
        return true;
    }

    public static boolean canSend(class_8710.class_9154<?> type) {
        return sink != null && PayloadTypeRegistry.playC2S().codec(type) != null;
    }

    public static void send(class_8710 payload) {
        Consumer<class_8710> target = sink;
        if (target == null) {
            throw new IllegalStateException("not connected");
        }
        target.accept(PayloadTypeRegistry.playC2S().transfer(payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }
}
