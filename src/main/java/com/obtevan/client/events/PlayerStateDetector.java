/*
 * Logs PLAYER_NEAR_DEATH when a tick finds the player alive with under 4 health, at most once per
 * ten-second cooldown on the recorder's clock. PLAYER_DEATH is logged only when a caller passes in
 * a death message. The time of the last near-death event is the only state, and reset restores it
 * so the next low-health tick logs at once.
 */
package com.obtevan.client.events;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Detects player state changes: near-death and death.
 */
@Environment(EnvType.CLIENT)
public class PlayerStateDetector implements EventStreamLogger.EventDetector {

    private final EventStreamLogger logger;
    private static final float NEAR_DEATH_THRESHOLD = 4.0f;
    private static final int NEAR_DEATH_COOLDOWN_MS = 10000; // 10 seconds
    /**
     * Starts a full cooldown before recording time 0, so a near-death at the start of a recording
     * is logged.
     */
    private long lastNearDeathTime = -NEAR_DEATH_COOLDOWN_MS - 1;

    public PlayerStateDetector(EventStreamLogger logger) {
        this.logger = logger;
    }

    @Override
    public void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) return;

        // The check below also needs health above zero, so a dead player never counts as near
        // death.
        float health = player.method_6032();
        int now = logger.getRecorder().getTimestamp();

        // Near-death detection
        if (health > 0 && health < NEAR_DEATH_THRESHOLD &&
                (now - lastNearDeathTime) > NEAR_DEATH_COOLDOWN_MS) {
            // The cooldown test above is strict: after an event at 20000 ms, the next can log no
            // earlier than 30001 ms, however long health stays low.
            lastNearDeathTime = now;
            JsonObject data = new JsonObject();
            data.addProperty("health", health);

            GameEvent event = GameEvent.create(
                    now,
                    EventType.PLAYER_NEAR_DEATH,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    data
            );
            logger.logEvent(event);
        }
    }

    /**
     * Logs the player's death with the given message.
     */
    public void onPlayerDeath(class_310 client, String deathMessage) {
        class_746 player = client.field_1724;
        // Nothing is logged without a player, since the event needs a position.
        if (player == null) return;

        JsonObject data = new JsonObject();
        data.addProperty("message", deathMessage);

        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.PLAYER_DEATH,
                player.method_23317(), player.method_23318(), player.method_23321(),
                data
        );
        logger.logEvent(event);
    }

    @Override
    public void reset() {
        lastNearDeathTime = -NEAR_DEATH_COOLDOWN_MS - 1;
    }
}
