package com.obtevan.client.camera;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tracks recently used shot types to ensure variety in highlight reels.
 * Prevents back-to-back same-type shots.
 */
@Environment(EnvType.CLIENT)
public class ShotVarietyTracker {

    private final Deque<String> recentShots = new ArrayDeque<>();
    private static final int HISTORY_SIZE = 3;

    /**
     * Check if a shot type was recently used (last 3 shots).
     */
    public boolean wasRecentlyUsed(String shotType) {
        // The scan is bounded by HISTORY_SIZE entries, and a repeated type counts once.
        return recentShots.contains(shotType);
    }

    /**
     * Record that a shot type was used.
     */
    public void recordUsed(String shotType) {
        recentShots.addLast(shotType);
        // The oldest entry drops first. After orbit, tracking, flyby and crane, orbit is no longer
        // recent.
        if (recentShots.size() > HISTORY_SIZE) {
            recentShots.removeFirst();
        }
    }

    /**
     * Reset tracker (new playback).
     */
    public void reset() {
        recentShots.clear();
    }
}
