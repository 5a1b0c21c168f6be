// Stand-in for the game's ClientboundSetChunkCacheCenterPacket (class_4282): the centre chunk of the client's view.
package net.minecraft;

public class class_4282 implements class_2596<class_2602> {
    private final int x;
    private final int z;

    public class_4282(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public void method_11054(class_2602 listener) {
    }
}
