// Stand-in for the game's Mth (class_3532, MathHelper).
package net.minecraft;

/**
 * Sine and cosine skip the game's lookup table.
 */
public class class_3532 {
    public static float method_15362(float value) {
        return (float) Math.cos(value);
    }

    public static float method_15374(float value) {
        return (float) Math.sin(value);
    }

    public static float method_15355(float value) {
        return (float) Math.sqrt(value);
    }

    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
