// Stand-in for the game's ClientboundSetChunkCacheCenterPacket (class_4282): the centre chunk of the client's view.
package net.minecraft;

public record class_4282(int x, int z) implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
