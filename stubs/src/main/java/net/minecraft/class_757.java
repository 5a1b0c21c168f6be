// Stand-in for the game's GameRenderer (class_757): each frame draws the level into the GL framebuffer, then the HUD and the open screen.
package net.minecraft;

import org.lwjgl.opengl.GL11;

public class class_757 {
    private final class_310 minecraft;

    public class_757(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public void render(class_9779 deltaTracker, boolean tick) {
        if (minecraft.field_1687 != null && minecraft.field_1719 != null) renderLevel(deltaTracker);
        class_332 graphics = new class_332(minecraft.method_22683().method_4489(), minecraft.method_22683().method_4506());
        if (minecraft.field_1687 != null) minecraft.field_1705.render(graphics, deltaTracker);
        if (minecraft.field_1755 != null) minecraft.field_1755.method_25394(graphics, -1, -1, deltaTracker.method_60637(false));
    }

    // renderLevel under the name mod code calls it by; the mixins name it renderLevel, as the game's refmap maps it.
    public void method_3188(class_9779 deltaTracker) {
        renderLevel(deltaTracker);
    }

    // The level "drawn": the sections get compiled, then the framebuffer is cleared in a sky colour from the camera's
    // place and heading, and below the horizon (set by the pitch) in the colour of the first block in view, dimmed by distance.
    public void renderLevel(class_9779 deltaTracker) {
        minecraft.field_1769.compileSections();
        class_1297 camera = minecraft.field_1719;
        class_243 eye = camera.method_31166(deltaTracker.method_60637(false));
        double yaw = Math.toRadians(camera.method_36454()), pitch = Math.toRadians(camera.method_36455());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        int ground = 0x3C8A2E;
        double distance = 32;
        for (double d = 0; d < 32; d += 0.25) {
            class_2680 state = minecraft.field_1687.method_8320(class_2338.method_49637(eye.field_1352 + dx * d, eye.field_1351 + dy * d, eye.field_1350 + dz * d));
            if (!state.isAir()) {
                ground = state.method_26204().id.hashCode() & 0xFFFFFF;
                distance = d;
                break;
            }
        }
        class_276 target = minecraft.method_1522();
        int groundRows = (int) Math.round(target.field_1481 * Math.max(0, Math.min(1, 0.5 + camera.method_36455() / 90.0)));
        float shade = (float) (1 - distance / 48);
        target.method_1235(true);
        GL11.glClearColor((float) (0.5 + 0.4 * Math.sin(eye.field_1352)), (float) (0.5 + 0.4 * Math.sin(eye.field_1350)),
                (float) (0.6 + 0.3 * Math.sin(yaw + eye.field_1351)), 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(0, 0, target.field_1482, groundRows);
        GL11.glClearColor((ground >> 16 & 255) / 255f * shade, (ground >> 8 & 255) / 255f * shade, (ground & 255) / 255f * shade, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
        target.method_1240();
    }
}
