package com.obtevan.client.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_9779;

/**
 * DeltaTracker implementation for replay playback that uses the ReplayTimer
 * for sub-tick interpolation instead of the system clock.
 *
 * Returns partialTick values in the 0.0–1.0 range based on how far through
 * the current tick the replay position has progressed. This allows Minecraft's
 * existing entity/block interpolation system to produce smooth frame-by-frame
 * movement during replay.
 */
@Environment(EnvType.CLIENT)
public class ReplayDeltaTracker implements class_9779 {

    private final ReplayTimer timer;

    public ReplayDeltaTracker(ReplayTimer timer) {
        this.timer = timer;
    }

    /**
     * Frame length in ticks is 20 divided by the target FPS: 60 FPS gives 0.333 ticks and 10 FPS
     * gives 2 ticks.
     */
    @Override
    public float method_60636() {
        // Duration of one frame at target FPS, in ticks (20 ticks/sec)
        return 20.0f / timer.getTargetFps();
    }

    /**
     * ignoreFreeze is not consulted; the value always comes from the replay timer.
     */
    @Override
    public float method_60637(boolean ignoreFreeze) {
        // Return the partial tick interpolation value (0.0–1.0) from the replay timer
        return timer.getPartialTick();
    }

    /**
     * Same value as method_60636.
     */
    @Override
    public float method_60638() {
        // Duration of one frame as fraction of a tick
        return 20.0f / timer.getTargetFps();
    }
}
