/*
 * Polls the biome at the player's block position every tick and logs a BIOME_ENTER event, naming
 * the old and new biome, whenever the biome identifier changes. Dimension changes are not polled;
 * a caller reports them through onDimensionChange. The last biome seen is the only state that tick
 * relies on, and reset clears it so the next biome read counts as a fresh start.
 */
package com.obtevan.client.events;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_746;

/**
 * Detects biome changes and dimension changes.
 */
@Environment(EnvType.CLIENT)
public class ExplorationDetector implements EventStreamLogger.EventDetector {

    private final EventStreamLogger logger;
    private class_2960 lastBiome = null;
    private class_5321<class_1937> lastDimension = null;

    public ExplorationDetector(EventStreamLogger logger) {
        this.logger = logger;
    }

    @Override
    public void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;

        // Check biome change
        class_6880<class_1959> biomeHolder = client.field_1687.method_23753(player.method_24515());
        // A biome holder without a key maps to null, which the check below ignores, leaving
        // lastBiome unchanged.
        class_2960 currentBiome = biomeHolder.method_40230()
                .map(class_5321::method_29177)
                .orElse(null);

        if (currentBiome != null && !currentBiome.equals(lastBiome)) {
            // The first biome after construction or reset is only remembered, since there is no
            // previous biome it could have been entered from.
            if (lastBiome != null) {
                JsonObject data = new JsonObject();
                data.addProperty("biome", currentBiome.toString());
                data.addProperty("from_biome", lastBiome.toString());

                GameEvent event = GameEvent.create(
                        logger.getRecorder().getTimestamp(),
                        EventType.BIOME_ENTER,
                        player.method_23317(), player.method_23318(), player.method_23321(),
                        data
                );
                logger.logEvent(event);
            }
            lastBiome = currentBiome;
        }
    }

    /**
     * Logs a change from one dimension to another.
     */
    public void onDimensionChange(class_310 client, String fromDimension, String toDimension) {
        class_746 player = client.field_1724;
        // Dimension names are logged as the caller gives them, with the player's position at the
        // time of the call.
        if (player == null) return;

        JsonObject data = new JsonObject();
        data.addProperty("from", fromDimension);
        data.addProperty("to", toDimension);

        GameEvent event = GameEvent.create(
                logger.getRecorder().getTimestamp(),
                EventType.DIMENSION_CHANGE,
                player.method_23317(), player.method_23318(), player.method_23321(),
                data
        );
        logger.logEvent(event);
    }

    @Override
    public void reset() {
        lastBiome = null;
        lastDimension = null;
    }
}
