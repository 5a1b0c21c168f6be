// Stand-in for the game's ClientboundRespawnPacket (class_2724): a respawn or dimension change.
package net.minecraft;

public record class_2724(class_8589 comp_1728) implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
        listener.handleRespawn(this);
    }
}
