/*
 * Lists the kinds of event the detectors log and maps each to a coarser category string, with
 * several kinds sharing one category.
 */
package com.obtevan.client.events;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * All 14 event types ObteVan can detect and classify.
 */
@Environment(EnvType.CLIENT)
public enum EventType {
    COMBAT_DAMAGE_DEALT,
    COMBAT_DAMAGE_RECEIVED,
    COMBAT_KILL,
    PLAYER_DEATH,
    PLAYER_NEAR_DEATH,
    BLOCK_PLACE,
    BLOCK_BREAK,
    BUILD_BURST,
    BIOME_ENTER,
    DIMENSION_CHANGE,
    STRUCTURE_ENTER,
    ADVANCEMENT,
    ITEM_ACQUIRE,
    ELYTRA_FLIGHT;

    /**
     * Returns the ObteVan category name for this event type.
     */
    public String category() {
        // As a switch expression over the enum with no default, it must name every constant, so a
        // new constant will not compile until it is given a category here.
        return switch (this) {
            case COMBAT_DAMAGE_DEALT, COMBAT_DAMAGE_RECEIVED, COMBAT_KILL -> "combat";
            case PLAYER_DEATH -> "death";
            case PLAYER_NEAR_DEATH -> "near_death";
            case BLOCK_PLACE, BLOCK_BREAK, BUILD_BURST -> "build";
            case BIOME_ENTER, DIMENSION_CHANGE, STRUCTURE_ENTER -> "exploration";
            case ADVANCEMENT -> "achievement";
            case ITEM_ACQUIRE -> "item";
            // Elytra flight shares the exploration category with biome, dimension and structure
            // events.
            case ELYTRA_FLIGHT -> "exploration";
        };
    }
}
