/*
 * Turns advancement completions reported by a caller into ADVANCEMENT events. Nothing is polled,
 * so tick does nothing and reset has no state to clear.
 */
package com.obtevan.client.events;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Logs advancement unlocks.
 */
@Environment(EnvType.CLIENT)
public class AchievementDetector implements EventStreamLogger.EventDetector {

    private final EventStreamLogger logger;

    public AchievementDetector(EventStreamLogger logger) {
        this.logger = logger;
    }

    @Override
    public void tick(class_310 client) {
        // Advancements are reported via onAdvancement, not polling.
    }

    /**
     * Called when an advancement completes.
     */
    public void onAdvancement(class_310 client, String advancementId, String displayName) {
        class_746 player = client.field_1724;
        // With no player there is no position to stamp, so the advancement is dropped instead of
        // logged.
        if (player == null) return;

        JsonObject data = new JsonObject();
        data.addProperty("advancement_id", advancementId);
        data.addProperty("display_name", displayName);

        // The time comes from the recorder's clock, and the position is the player's rather than
        // anything tied to the advancement.
        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.ADVANCEMENT,
                player.method_23317(), player.method_23318(), player.method_23321(),
                data
        );
        logger.logEvent(event);
    }

    @Override
    public void reset() {
        // No state to reset
    }
}
