// Stand-in for the game's LightTexture (class_765): packed light coordinates.
package net.minecraft;

public class class_765 {
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
