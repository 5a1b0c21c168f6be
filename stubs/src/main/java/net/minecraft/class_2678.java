// Stand-in for the game's ClientboundLoginPacket (class_2678): the play-phase join packet.
package net.minecraft;

public record class_2678(int playerId, class_8589 commonPlayerSpawnInfo) implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
        listener.handleLogin(this);
    }
}
