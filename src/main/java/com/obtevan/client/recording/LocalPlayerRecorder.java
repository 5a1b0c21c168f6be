/*
 * Turns the local player's movement into PlayerPositionAction records on the given Recorder, once
 * per client tick. Each tick compares the current position, yaw, pitch and body rotation with the
 * last written values. It queues an action when any of them moved past its threshold, or on every
 * hundredth counted tick. reset zeroes both the counter and that baseline.
 */
package com.obtevan.client.recording;

import com.obtevan.client.recording.action.PlayerPositionAction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class LocalPlayerRecorder {
    private final Recorder recorder;

    private double lastX, lastY, lastZ;
    private float lastYaw, lastPitch, lastYBodyRot;

    private int tickCounter = 0;

    /**
     * Forces a write on ticks 100, 200 and so on, even while the player stands still.
     */
    private static final int ABSOLUTE_INTERVAL = 100;

    private static final double MOVEMENT_THRESHOLD = 0.01;

    public LocalPlayerRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    public void onTick(class_310 client) {
        // Ticks while not recording, or without a player, do not advance tickCounter.
        if (!recorder.isRecording() || client.field_1724 == null) {
            return;
        }

        class_746 player = client.field_1724;
        tickCounter++;

        double dx = player.method_23317() - lastX;
        double dy = player.method_23318() - lastY;
        double dz = player.method_23321() - lastZ;
        float dYaw = player.method_36454() - lastYaw;
        float dPitch = player.method_36455() - lastPitch;
        float dBodyRot = player.field_6283 - lastYBodyRot;

        boolean posChanged = Math.abs(dx) > MOVEMENT_THRESHOLD
                || Math.abs(dy) > MOVEMENT_THRESHOLD
                || Math.abs(dz) > MOVEMENT_THRESHOLD;
        // Each angle uses a fixed 0.1 threshold, so a yaw change of 0.05 alone writes nothing.
        boolean rotChanged = Math.abs(dYaw) > 0.1f
                || Math.abs(dPitch) > 0.1f
                || Math.abs(dBodyRot) > 0.1f;

        boolean shouldWrite = posChanged || rotChanged || (tickCounter % ABSOLUTE_INTERVAL == 0);

        if (shouldWrite) {
            PlayerPositionAction action = new PlayerPositionAction(
                    recorder.getTimestamp(),
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321(),
                    player.method_36454(),
                    player.method_36455(),
                    player.field_6283
            );
            recorder.writeActionAsync(action);

            // The baseline moves only on a write, so drifts below the thresholds add up until one
            // crosses.
            lastX = player.method_23317();
            lastY = player.method_23318();
            lastZ = player.method_23321();
            lastYaw = player.method_36454();
            lastPitch = player.method_36455();
            lastYBodyRot = player.field_6283;
        }
    }

    public void reset() {
        tickCounter = 0;
        lastX = lastY = lastZ = 0;
        lastYaw = lastPitch = lastYBodyRot = 0;
    }
}
