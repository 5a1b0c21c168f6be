// Stand-in for the game's ClientGamePacketListener (class_2602): the play-phase packet handlers the packets dispatch to.
package net.minecraft;

public interface class_2602 extends class_2547 {
    void handleUpdateAdvancementsPacket(class_2779 packet);

    void handleRespawn(class_2724 packet);
}
