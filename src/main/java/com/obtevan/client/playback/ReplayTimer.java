package com.obtevan.client.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Replay playback timer for frame-rate optimized replay.
 * Tracks the current replay position with sub-tick interpolation.
 *
 * Key concept: Minecraft runs at 20 TPS. Movie captures at higher FPS (e.g., 60).
 * Between each 50ms Minecraft tick there are extra frames where we pump events
 * without advancing game logic, using partialTick for entity interpolation.
 *
 * In non-sync mode (real-time playback), this timer does not advance.
 */
@Environment(EnvType.CLIENT)
public class ReplayTimer {

    /** Ticks per second at normal speed */
    private static final int TICKS_PER_SECOND = 20;

    /**
     * Whether sync mode is active. When true, tick advancement is controlled
     * by advanceFrame().
     */
    private boolean syncMode = false;

    /** Current integer tick in the replay */
    private int currentTick = 0;

    /** Partial tick (0.0 to 1.0) within the current tick for interpolation */
    private float partialTick = 0.0f;

    /** Target FPS for the replay (e.g., 60) */
    private int targetFps = 60;

    /** Whether the last advanceFrame() call crossed a tick boundary */
    private boolean tickAdvanced = false;

    public void setSyncMode(boolean sync) {
        this.syncMode = sync;
    }

    public boolean isSyncMode() {
        return syncMode;
    }

    /**
     * Must be positive, because advanceFrame and the delta tracker divide 20 by it.
     */
    public void setTargetFps(int fps) {
        this.targetFps = fps;
    }

    /**
     * Advance time by one frame's worth of ticks.
     * If the accumulated partialTick exceeds 1.0, carry over the overflow
     * into currentTick.
     */
    public void advanceFrame() {
        // Outside sync mode a frame is ignored entirely, including the tickAdvanced flag.
        if (!syncMode) return;

        // How many ticks does one frame represent at target FPS?
        float ticksPerFrame = (float) TICKS_PER_SECOND / targetFps;
        // At 60 FPS each frame adds about 0.333, so roughly every third frame crosses a tick.
        partialTick += ticksPerFrame;
        // Reset on each call, so the flag reports only the latest frame.
        tickAdvanced = false;

        // Handle tick boundary crossings. At low FPS (below 20), a single
        // replay frame can span multiple Minecraft game ticks. All ticks must be
        // consumed — only the final partialTick < 1.0 is used for rendering
        // interpolation.
        while (partialTick >= 1.0f) {
            // At 10 FPS one frame adds 2.0, so currentTick rises by two and partialTick returns to
            // 0.
            currentTick++;
            partialTick -= 1.0f;
            tickAdvanced = true;
        }
    }

    /**
     * Whether the last advanceFrame() call crossed at least one tick boundary.
     */
    public boolean didTickAdvance() {
        return tickAdvanced;
    }

    /** Clear the tickAdvanced flag after processing. */
    public void clearTickAdvanced() {
        tickAdvanced = false;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    /**
     * Get the partial tick (0.0 to 1.0) for entity interpolation.
     * Minecraft uses this for smooth rendering between tick positions.
     */
    public float getPartialTick() {
        return partialTick;
    }

    public int getTargetFps() {
        return targetFps;
    }

    /**
     * Get the current replay time in milliseconds.
     */
    public int getReplayTimeMs() {
        // Each tick is 50 ms, so tick 3 with partialTick 0.5 gives 175 ms. The int cast truncates.
        return (int) ((currentTick + partialTick) * 50.0f);
    }

    /**
     * Reset the timer for a new replay session.
     */
    public void reset() {
        // targetFps and syncMode survive a reset.
        currentTick = 0;
        partialTick = 0.0f;
        tickAdvanced = false;
    }
}
