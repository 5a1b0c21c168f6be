// Stand-in for the game's ClientGamePacketListener (class_2602): the play-phase packet handlers the packets dispatch to.
package net.minecraft;

public interface class_2602 extends class_2547 {
    void handleUpdateAdvancementsPacket(class_2779 packet);

    void handleRespawn(class_2724 packet);

    void handleLogin(class_2678 packet);

    void handleMovePlayer(double x, double y, double z, float yaw, float pitch);

    void handleLevelChunkWithLight(class_2818 chunk);
}
