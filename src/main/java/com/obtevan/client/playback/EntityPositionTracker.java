package com.obtevan.client.playback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Tracks entity positions during BRM replay for smooth interpolation.
 * Position data is recorded from BRM position actions.
 */
@Environment(EnvType.CLIENT)
public class EntityPositionTracker {

    /**
     * Snapshot of an entity's position and rotation at a specific replay time.
     */
    public record Location(double x, double y, double z, float yaw, float pitch,
                            float yBodyRot) {

        /**
         * Linear interpolation between two locations.
         */
        public static Location lerp(Location a, Location b, double t) {
            // Each field is blended linearly, and a t outside 0..1 extrapolates. Example: x from
            // 10 to 20 with t 1.5 gives 25. Yaws turn the short way, so 170 to -170 passes 180.
            return new Location(
                    a.x + (b.x - a.x) * t,
                    a.y + (b.y - a.y) * t,
                    a.z + (b.z - a.z) * t,
                    (float) (a.yaw + Math.IEEEremainder(b.yaw - a.yaw, 360) * t),
                    (float) (a.pitch + (b.pitch - a.pitch) * t),
                    (float) (a.yBodyRot + Math.IEEEremainder(b.yBodyRot - a.yBodyRot, 360) * t)
            );
        }

        public class_243 toVec3() {
            return new class_243(x, y, z);
        }
    }

    /**
     * Entity ID → sorted timeline of positions keyed by replay-relative timestamp (ms).
     * The camera entity is recorded under ID -1.
     */
    private final Map<Integer, TreeMap<Long, Location>> entityPositions = new HashMap<>();

    /**
     * Record a position update for an entity.
     */
    public void recordPosition(int entityId, long timestamp, Location location) {
        // A second sample at the same timestamp replaces the first, so recording the same position
        // twice is harmless.
        entityPositions.computeIfAbsent(entityId, k -> new TreeMap<>()).put(timestamp, location);
    }

    /**
     * Get an entity's position at the given replay time with interpolation.
     * Uses linear interpolation between the two nearest position samples.
     * If no interpolation is possible, returns the closest known position.
     */
    public Location getEntityPosition(int entityId, long timestamp) {
        TreeMap<Long, Location> positions = entityPositions.get(entityId);
        if (positions == null || positions.isEmpty()) return null;

        var lower = positions.floorEntry(timestamp);
        // floorEntry includes an exact match and higherEntry is strictly later, so the range below
        // is always positive and never divides by zero.
        var ceiling = positions.higherEntry(timestamp);

        // Before the first sample, the earliest sample is returned unchanged.
        if (lower == null) return ceiling != null ? ceiling.getValue() : null;
        if (ceiling == null) {
            // No future data — extrapolate from last two samples if dt is small enough
            var secondLast = positions.lowerEntry(lower.getKey());
            if (secondLast != null) {
                long dt = lower.getKey() - secondLast.getKey();
                if (dt > 0 && dt <= 200) {
                    // timestamp is at or after the last sample, so factor starts at 1. Samples at
                    // 1000 and 1100 queried at 1150 give 1.5. Queried at 1400 they give 4, which
                    // is capped to 2, the position projected to 1200.
                    double factor = (double)(timestamp - secondLast.getKey()) / dt;
                    factor = Math.min(factor, 2.0); // Cap extrapolation factor at 2
                    return Location.lerp(secondLast.getValue(), lower.getValue(), factor);
                }
            }
            return lower.getValue();
        }

        // Interpolate between lower and ceiling
        double range = ceiling.getKey() - lower.getKey();
        double factor = (timestamp - lower.getKey()) / range;

        return Location.lerp(lower.getValue(), ceiling.getValue(), factor);
    }

    /**
     * Get all tracked entity IDs.
     */
    public Set<Integer> getTrackedEntities() {
        return entityPositions.keySet();
    }

    /**
     * Clear all tracked positions (for replay reset/restart).
     */
    public void clear() {
        entityPositions.clear();
    }
}
