// Stand-in for the game's GameRenderer (class_757): the per-frame render entry points.
package net.minecraft;

public class class_757 {
    public void render(class_9779 deltaTracker, boolean tick) {
    }

    public void renderLevel(class_9779 deltaTracker) {
    }
}
