package com.obtevan.client.events;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Detects combat events: damage dealt/received, kills, deaths.
 */
@Environment(EnvType.CLIENT)
public class CombatDetector implements EventStreamLogger.EventDetector {

    private final EventStreamLogger logger;
    /**
     * NaN until the first tick after construction or reset, which only stores its reading, since
     * every comparison with NaN is false.
     */
    private float lastHealth = Float.NaN;
    /** The mob the player last hurt and its health at the end of the previous tick. */
    private class_1309 lastTarget;
    private float lastTargetHealth;

    public CombatDetector(EventStreamLogger logger) {
        this.logger = logger;
    }

    @Override
    public void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) return;

        float currentHealth = player.method_6032();

        // Damage received
        if (currentHealth < lastHealth && currentHealth > 0) {
            float damage = lastHealth - currentHealth;
            JsonObject data = new JsonObject();
            data.addProperty("damage", damage);
            data.addProperty("health_remaining", currentHealth);

            GameEvent event = GameEvent.create(
                    logger.getRecorder().getTimestamp(),
                    EventType.COMBAT_DAMAGE_RECEIVED,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    data
            );
            logger.logEvent(event);
        }

        // Death
        if (currentHealth <= 0 && lastHealth > 0) {
            JsonObject data = new JsonObject();
            data.addProperty("message", "Player died");

            GameEvent event = GameEvent.create(
                    logger.getRecorder().getTimestamp(),
                    EventType.PLAYER_DEATH,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    data
            );
            logger.logEvent(event);
        }

        // Damage dealt — check if player's attack hit something. The hit is stamped with the
        // player's tick count, which this tick's entity update has since advanced by one.
        if (player.method_6052() != null && player.method_6083() == player.field_6012 - 1) {
            // Entity was attacked this tick
            class_1309 target = player.method_6052();
            float targetHealth = target.method_6032();

            JsonObject data = new JsonObject();
            data.addProperty("target_type", target.method_5864().method_35050());
            // A mob first seen at this hit is taken to have been at full health before it.
            data.addProperty("damage", (target == lastTarget ? lastTargetHealth : target.method_6063()) - targetHealth);

            GameEvent event = GameEvent.create(
                    logger.getRecorder().getTimestamp(),
                    EventType.COMBAT_DAMAGE_DEALT,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    data
            );
            logger.logEvent(event);

            // A target at zero or below also gets a kill event, logged after the damage-dealt
            // event.
            if (targetHealth <= 0) {
                // Kill
                String weapon = player.method_6047().method_7960() ? "fist" :
                        player.method_6047().method_7909().toString();
                onEntityKilled(client, target.method_5864().method_35050(), weapon);
            }
        }

        // Must stay last, so that every comparison above sees the previous tick's value.
        lastHealth = currentHealth;
        lastTarget = player.method_6052();
        if (lastTarget != null) lastTargetHealth = lastTarget.method_6032();
    }

    /**
     * Logs a kill by the player.
     */
    public void onEntityKilled(class_310 client, String targetType, String weapon) {
        class_746 player = client.field_1724;
        if (player == null) return;

        JsonObject data = new JsonObject();
        data.addProperty("target_type", targetType);
        data.addProperty("weapon", weapon);

        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.COMBAT_KILL,
                player.method_23317(), player.method_23318(), player.method_23321(),
                data
        );
        logger.logEvent(event);
    }

    @Override
    public void reset() {
        lastHealth = Float.NaN;
        lastTarget = null;
    }
}
