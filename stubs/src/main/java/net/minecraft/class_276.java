// Stand-in for the game's RenderTarget (class_276, Framebuffer): size only; reads go to the current GL framebuffer.
package net.minecraft;

public abstract class class_276 {
    public int field_1482;
    public int field_1481;

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    public void method_1235(boolean setViewport) {
    }

    public void method_1240() {
    }
}
