/*
 * Logs each block placed or broken at that block's position and also spots sustained building.
 * Placement times from the system clock sit in a sliding five-second queue. A burst opens once
 * that queue holds at least 1.5 placements per second, and tick closes it once the rate falls
 * below half that, logging one BUILD_BURST with its block count and duration. onBlockPlaced and
 * tick share the queue and burst fields, while breaking blocks never affects bursts.
 */
package com.obtevan.client.events;

import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Detects build bursts — rapid block placement within a 5-second window.
 * Threshold: 1.5 blocks per second sustained.
 */
@Environment(EnvType.CLIENT)
public class BuildDetector implements EventStreamLogger.EventDetector {

    private final EventStreamLogger logger;
    /**
     * Wall-clock milliseconds of recent placements, oldest first; pruneOld drops any older than
     * WINDOW_MS.
     */
    private final Deque<Long> recentPlacements = new ArrayDeque<>();
    private static final int WINDOW_MS = 5000;
    private static final float THRESHOLD_BPS = 1.5f;

    private boolean inBuildBurst = false;
    private long burstStartTime = 0;
    private int burstBlockCount = 0;

    public BuildDetector(EventStreamLogger logger) {
        this.logger = logger;
    }

    @Override
    public void tick(class_310 client) {
        // End the build burst once the placement rate drops below half the threshold
        if (inBuildBurst) {
            long now = System.currentTimeMillis();
            pruneOld(now);
            // The rate is the count over five seconds, so a burst ends once three or fewer
            // placements remain: 3/5 = 0.6 is below 0.75, while 4/5 = 0.8 keeps it going.
            float rate = recentPlacements.size() / (WINDOW_MS / 1000f);
            if (rate < THRESHOLD_BPS * 0.5f) {
                endBuildBurst(client);
            }
        }
    }

    /**
     * Logs a placed block and tracks whether a build burst starts.
     */
    public void onBlockPlaced(class_310 client, class_2338 pos, String blockType) {
        long now = System.currentTimeMillis();
        recentPlacements.addLast(now);
        pruneOld(now);

        class_746 player = client.field_1724;
        if (player == null) return;

        // Always log individual placements
        JsonObject data = new JsonObject();
        data.addProperty("block", blockType);

        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.BLOCK_PLACE,
                pos.method_10263(), pos.method_10264(), pos.method_10260(),
                data
        );
        logger.logEvent(event);

        // Check threshold for burst
        float rate = recentPlacements.size() / (WINDOW_MS / 1000f);
        // Eight placements in the window give 8/5 = 1.6 and open a burst, while seven give 1.4 and
        // do not.
        if (rate >= THRESHOLD_BPS && !inBuildBurst) {
            inBuildBurst = true;
            // Burst start and duration use the recorder's timestamps, unlike the queue, which uses
            // system time.
            burstStartTime = logger.getRecorder().getTimestamp();
            // The count starts from every placement still in the window, so the ones that built up
            // to the threshold are included.
            burstBlockCount = recentPlacements.size();
        } else if (inBuildBurst) {
            burstBlockCount++;
        }
    }

    /**
     * Logs a broken block.
     */
    public void onBlockBroken(class_310 client, class_2338 pos, String blockType) {
        class_746 player = client.field_1724;
        if (player == null) return;

        JsonObject data = new JsonObject();
        data.addProperty("block", blockType);

        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.BLOCK_BREAK,
                pos.method_10263(), pos.method_10264(), pos.method_10260(),
                data
        );
        logger.logEvent(event);
    }

    private void endBuildBurst(class_310 client) {
        inBuildBurst = false;
        class_746 player = client.field_1724;
        // The flag is cleared before the player check, so without a player the burst ends with no
        // event logged.
        if (player == null) return;

        JsonObject data = new JsonObject();
        data.addProperty("block_count", burstBlockCount);
        data.addProperty("duration_ms", logger.getRecorder().getTimestamp() - burstStartTime);

        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.BUILD_BURST,
                player.method_23317(), player.method_23318(), player.method_23321(),
                data
        );
        logger.logEvent(event);
    }

    private void pruneOld(long now) {
        // Only entries strictly older than WINDOW_MS are dropped, so one exactly 5000 ms old still
        // counts.
        while (!recentPlacements.isEmpty() && (now - recentPlacements.peekFirst()) > WINDOW_MS) {
            recentPlacements.removeFirst();
        }
    }

    @Override
    public void reset() {
        recentPlacements.clear();
        inBuildBurst = false;
        burstBlockCount = 0;
    }
}
