/*
 * Registers one key binding, F12 by default, for toggling recording and polls it every client
 * tick. register must run before handleTick, because handleTick reads the stored binding.
 */
package com.obtevan.client;

import com.obtevan.client.recording.RecordingManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ObteVanKeyBindings {
    private static class_304 toggleRecording;

    public static void register() {
        toggleRecording = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.obtevan.toggle_recording",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F12,
                "category.obtevan"
        ));
    }

    public static void handleTick(class_310 client) {
        // Loops while method_1436 returns true and toggles once per true result, so several in one
        // tick toggle several times; nothing happens if no manager exists yet.
        while (toggleRecording.method_1436()) {
            RecordingManager manager = ObteVanClient.getRecordingManager();
            if (manager != null) {
                manager.toggleRecording();
            }
        }
    }

    public static class_304 getToggleRecording() {
        return toggleRecording;
    }
}
