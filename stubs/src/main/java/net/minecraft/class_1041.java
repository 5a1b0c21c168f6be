// Stand-in for the game's Window (class_1041): framebuffer size.
package net.minecraft;

public final class class_1041 {
    public int width;
    public int height;

    public class_1041(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_4489() {
        return width;
    }

    public int method_4506() {
        return height;
    }
}
