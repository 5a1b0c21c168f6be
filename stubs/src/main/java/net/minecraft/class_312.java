// Stand-in for the game's MouseHandler (class_312, Mouse): cursor grab state and mouse-look.
package net.minecraft;

public class class_312 {
    private final class_310 minecraft;
    public boolean grabbed;
    public double accumulatedDX, accumulatedDY;

    public class_312(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public boolean method_1613() {
        return grabbed;
    }

    public void method_1610() {
        grabbed = false;
    }

    // Turns the local player by the accumulated mouse motion (0.15 degrees per unit).
    public void turnPlayer() {
        class_746 player = minecraft.field_1724;
        if (player != null) {
            player.method_36456(player.method_36454() + (float) accumulatedDX * 0.15f);
            player.method_36457(Math.max(-90f, Math.min(90f, player.method_36455() + (float) accumulatedDY * 0.15f)));
        }
        accumulatedDX = 0;
        accumulatedDY = 0;
    }
}
