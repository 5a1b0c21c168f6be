// Stand-in for the game's ClientPacketListener (class_634): the client's play-phase packet listener.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Level and player are rebuilt from just the dimension; moves are set absolutely with no teleport
 * reply to the server; the player-info map stays empty so lookups give null; advancement packets
 * are ignored, unlike the game's listener.
 */
public class class_634 extends class_8673 implements class_2602 {
    private final GameProfile localGameProfile;
    private final class_5455.class_6890 registryAccess;
    private final class_7699 enabledFeatures;
    private final Map<UUID, class_640> playerInfoMap = new HashMap<>();

    private final class_310 minecraft;

    public class_634(class_310 minecraft, class_2535 connection, class_8675 cookie) {
        super(minecraft, connection, cookie);
        this.minecraft = minecraft;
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
        spawn(packet.comp_1728().comp_1554());
    }

    // Makes the level and the local player the login packet describes
    @Override
    public void handleLogin(class_2678 packet) {
        spawn(packet.commonPlayerSpawnInfo().comp_1554());
    }

    private void spawn(class_5321<class_1937> dimension) {
        class_746 previous = minecraft.field_1724;
        minecraft.field_1687 = new class_638(dimension);
        minecraft.field_1724 = new class_746(minecraft, minecraft.field_1687, this, new class_3469(), new class_299(), false, false);
        minecraft.field_1724.uuid = localGameProfile.getId();
        minecraft.field_1724.name = class_2561.method_43470(localGameProfile.getName());
        if (previous != null) minecraft.field_1724.method_5814(previous.method_23317(), previous.method_23318(), previous.method_23321());
        minecraft.field_1719 = minecraft.field_1724;
        minecraft.connection = this;
    }

    @Override
    public void handleMovePlayer(double x, double y, double z, float yaw, float pitch) {
        minecraft.field_1724.method_5814(x, y, z);
        minecraft.field_1724.method_36456(yaw);
        minecraft.field_1724.method_36457(pitch);
    }

    @Override
    public void handleLevelChunkWithLight(class_2818 chunk) {
        minecraft.field_1687.method_2935().chunks.put(chunk.pos, chunk);
        // The chunk's blocks replace whatever the level held in that column.
        minecraft.field_1687.blocks.keySet().removeIf(p -> new class_1923(p).equals(chunk.pos));
        minecraft.field_1687.blocks.putAll(chunk.blocks);
    }
}
