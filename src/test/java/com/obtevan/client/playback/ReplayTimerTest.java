/*
 * Drives ReplayTimer frame by frame and checks that time advances only in sync mode, that
 * fractional ticks carry between frames at the target FPS, and that reset returns time to zero.
 */
package com.obtevan.client.playback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReplayTimerTest {

    @Test
    void framesAdvanceTicksOnlyInSyncMode() {
        ReplayTimer timer = new ReplayTimer();
        timer.setTargetFps(40);
        timer.advanceFrame();
        assertEquals(0, timer.getReplayTimeMs());

        timer.setSyncMode(true);
        // At 40 FPS a frame is half a tick.
        timer.advanceFrame();
        assertFalse(timer.didTickAdvance());
        assertEquals(0.5f, timer.getPartialTick());
        // One 40 FPS frame is 1000 / 40 = 25 ms, and a 50 ms tick makes that 0.5 tick.
        assertEquals(25, timer.getReplayTimeMs());
        timer.advanceFrame();
        assertTrue(timer.didTickAdvance());
        assertEquals(1, timer.getCurrentTick());
        assertEquals(0f, timer.getPartialTick());

        // At 10 FPS one frame consumes two whole ticks.
        timer.setTargetFps(10);
        timer.advanceFrame();
        assertEquals(3, timer.getCurrentTick());
        // Three 50 ms ticks give 150 ms.
        assertEquals(150, timer.getReplayTimeMs());

        timer.reset();
        assertEquals(0, timer.getReplayTimeMs());
        timer.advanceFrame();
        // reset keeps the 10 FPS rate and sync mode, so one frame again moves two ticks.
        assertEquals(2, timer.getCurrentTick());
    }
}
