/*
 * Gives each window of events a numeric highlight score and a category label, using only static,
 * stateless functions. scoreWindow calls each factor function on the same list, multiplies each
 * result by its weight constant, sums them and scales the sum by a bonus that grows with the event
 * count. Factors read event types and, for combat, numeric fields from the event data.
 * dominantCategory returns one of the labels the detector keys padding and descriptions on.
 */
package com.obtevan.client.highlight;

import com.obtevan.client.events.EventType;
import com.obtevan.client.events.GameEvent;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Scores events within a time window for highlight quality.
 *
 * Formula: score(w) = Σ_f [w_f · f(w)] for f ∈ {combat, death,
 *   nearDeath, rarity, buildRate, achieve, explore}
 */
@Environment(EnvType.CLIENT)
public class HighlightScorer {

    // Weights for each scoring factor
    private static final double W_COMBAT = 1.0;
    /**
     * Weights multiply factor values that are not normalised, so a factor's real pull depends on
     * its own scale too; a death adds a flat 3.0 while combat grows with kills and damage.
     */
    private static final double W_DEATH = 3.0;
    private static final double W_NEARDEATH = 2.0;
    private static final double W_RARE = 1.5;
    private static final double W_BUILD = 0.8;
    private static final double W_ACHIEVE = 2.5;
    private static final double W_EXPLORE = 1.2;
    private static final double W_SOCIAL = 0.5;

    /**
     * Score a window of events.
     */
    public static double scoreWindow(List<GameEvent> events) {
        if (events.isEmpty()) return 0;

        double combat = combatIntensity(events);
        double death = deathSignificance(events);
        double nearDeath = nearDeathClutch(events);
        double rarity = rarityFactor(events);
        double build = buildingRate(events);
        double achieve = achievementValue(events);
        double explore = explorationNovelty(events);

        // Example: one death plus one DIMENSION_CHANGE across 2 events gives 3.0 from death, 1.5
        // from rarity and 2.4 from exploration, 6.9 raw, times 1.3 is 8.97.
        double raw = (W_COMBAT * combat) + (W_DEATH * death) + (W_NEARDEATH * nearDeath)
            + (W_RARE * rarity) + (W_BUILD * build) + (W_ACHIEVE * achieve) + (W_EXPLORE * explore);

        return raw * temporalDensityBonus(events);
    }

    /**
     * Combat intensity: weighted by damage dealt, damage received, kills.
     * Factors in health proximity to death (clutch bonus).
     */
    static double combatIntensity(List<GameEvent> events) {
        int killCount = 0;
        double damageDealt = 0;
        double damageReceived = 0;
        // Health starts at 20 so a window without health_remaining readings gives no clutch bonus.
        double minHealth = 20.0;

        for (GameEvent e : events) {
            switch (e.type()) {
                case COMBAT_KILL -> killCount++;
                case COMBAT_DAMAGE_DEALT -> {
                    if (e.data() != null && e.data().has("damage"))
                        damageDealt += e.data().get("damage").getAsDouble();
                }
                case COMBAT_DAMAGE_RECEIVED -> {
                    if (e.data() != null) {
                        if (e.data().has("damage")) damageReceived += e.data().get("damage").getAsDouble();
                        if (e.data().has("health_remaining"))
                            minHealth = Math.min(minHealth, e.data().get("health_remaining").getAsDouble());
                    }
                }
                default -> { }
            }
        }

        // Clutch factor: lower health = higher intensity
        double clutchFactor = 1.0 + Math.max(0, (10.0 - minHealth) / 10.0);
        return (killCount * 3 + damageDealt / 20.0 + damageReceived / 30.0) * clutchFactor;
    }

    /**
     * Death significance.
     */
    static double deathSignificance(List<GameEvent> events) {
        for (GameEvent e : events) {
            // Returns on the first death, so several deaths in one window count the same as one.
            if (e.type() == EventType.PLAYER_DEATH) return 1.0;
        }
        return 0.0;
    }

    /**
     * Near-death clutch moments.
     */
    static double nearDeathClutch(List<GameEvent> events) {
        for (GameEvent e : events) {
            if (e.type() == EventType.PLAYER_NEAR_DEATH) return 1.0;
        }
        return 0.0;
    }

    /**
     * Rarity factor: a dimension change weighs more than a structure entry.
     */
    static double rarityFactor(List<GameEvent> events) {
        double rarity = 0.0;
        for (GameEvent e : events) {
            // A DIMENSION_CHANGE also counts in explorationNovelty, so one change adds 1.5 here
            // and 2.4 there after weighting.
            if (e.type() == EventType.DIMENSION_CHANGE) rarity += 1.0;
            if (e.type() == EventType.STRUCTURE_ENTER) rarity += 0.8;
        }
        return rarity;
    }

    /**
     * Building activity rate.
     */
    static double buildingRate(List<GameEvent> events) {
        int blockEvents = 0;
        int buildBursts = 0;
        for (GameEvent e : events) {
            switch (e.type()) {
                case BLOCK_PLACE, BLOCK_BREAK -> blockEvents++;
                case BUILD_BURST -> buildBursts++;
                default -> { }
            }
        }
        // Example: one build burst and 10 block events give 3.0 + 1.5 = 4.5, or 3.6 after W_BUILD.
        return buildBursts * 3.0 + blockEvents * 0.15;
    }

    /**
     * Achievement value.
     */
    static double achievementValue(List<GameEvent> events) {
        int achievements = 0;
        for (GameEvent e : events) {
            if (e.type() == EventType.ADVANCEMENT) achievements++;
        }
        return achievements;
    }

    /**
     * Exploration novelty: biome and dimension changes.
     */
    static double explorationNovelty(List<GameEvent> events) {
        int biomeChanges = 0;
        int dimensionChanges = 0;
        for (GameEvent e : events) {
            if (e.type() == EventType.BIOME_ENTER) biomeChanges++;
            if (e.type() == EventType.DIMENSION_CHANGE) dimensionChanges++;
        }
        return biomeChanges * 0.5 + dimensionChanges * 2.0;
    }

    /**
     * Temporal density bonus: windows with more events score higher.
     */
    static double temporalDensityBonus(List<GameEvent> events) {
        if (events.size() <= 1) return 1.0;
        // The bonus is 1 + 0.3 * log2(n): 2 events give 1.3, 8 give 1.9. The guard returns 1.0 for
        // a single event, which the formula also yields.
        return 1.0 + Math.log(events.size()) / Math.log(2.0) * 0.3;
    }

    /**
     * Dominant category for a window.
     */
    public static String dominantCategory(List<GameEvent> events) {
        if (events.isEmpty()) return "unknown";
        int combat = 0, death = 0, nearDeath = 0, build = 0, explore = 0, achieve = 0;
        for (GameEvent e : events) {
            switch (e.type()) {
                case COMBAT_KILL, COMBAT_DAMAGE_DEALT, COMBAT_DAMAGE_RECEIVED -> combat++;
                case BLOCK_PLACE, BLOCK_BREAK, BUILD_BURST -> build++;
                case PLAYER_DEATH -> death++;
                case PLAYER_NEAR_DEATH -> nearDeath++;
                case BIOME_ENTER, DIMENSION_CHANGE, STRUCTURE_ENTER -> explore++;
                case ADVANCEMENT -> achieve++;
                default -> { }
            }
        }
        // The label follows a fixed priority, not a majority: one death among 20 block events
        // still labels the window death.
        if (death > 0) return "death";
        if (nearDeath > 0) return "near_death";
        if (combat > 0) return "combat";
        if (achieve > 0) return "achievement";
        if (explore > 0) return "exploration";
        if (build > 0) return "build";
        // Windows holding only types listed in no case end here, and the detector then uses its
        // default padding and a plain count description.
        return "unknown";
    }
}
