// Stand-in for the game's ClientPacketListener (class_634): the client's play-phase packet listener.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_634 extends class_8673 implements class_2602 {
    private final GameProfile localGameProfile;
    private final class_5455.class_6890 registryAccess;
    private final class_7699 enabledFeatures;
    private final Map<UUID, class_640> playerInfoMap = new HashMap<>();

    public class_634(class_310 minecraft, class_2535 connection, class_8675 cookie) {
        super(minecraft, connection, cookie);
        this.localGameProfile = cookie.localGameProfile();
        this.registryAccess = cookie.receivedRegistries();
        this.enabledFeatures = cookie.enabledFeatures();
    }

    public GameProfile method_2879() {
        return localGameProfile;
    }

    public class_640 method_2871(UUID id) {
        return playerInfoMap.get(id);
    }

    public class_5455.class_6890 method_29091() {
        return registryAccess;
    }

    public class_7699 method_45735() {
        return enabledFeatures;
    }

    @Override
    public void handleUpdateAdvancementsPacket(class_2779 packet) {
    }

    @Override
    public void handleRespawn(class_2724 packet) {
    }
}
