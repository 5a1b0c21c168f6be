package com.obtevan.client.camera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Basic collision detection for camera paths - prevents camera
 * from going through block surfaces by casting rays.
 */
@Environment(EnvType.CLIENT)
public class CollisionResolver {

    /**
     * Check if a camera position collides with world geometry.
     * Returns the nearest valid position if collision detected, or the original if clear.
     */
    public static class_243 resolve(class_1937 world, class_243 subject, class_243 desiredCameraPos) {
        class_243 eyePos = subject.method_1031(0.0, 1.62, 0.0); // subject eye height

        // Cast ray from eye to desired camera position
        class_3965 hit = world.method_17742(new class_3959(
                eyePos, desiredCameraPos,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                class_3726.method_16194()));

        // Only a block hit changes the result. A clear ray returns the desired position unchanged.
        if (hit.method_17783() == class_239.class_240.field_1332) {
            // Collision detected - pull camera forward to just before the hit point
            class_243 direction = desiredCameraPos.method_1020(eyePos).method_1029();
            // Backing off 0.5 along the eye-to-camera direction keeps the camera in front of the
            // surface rather than inside it. Example: desired 6 blocks out with a wall at 1.8
            // gives 1.3, which is under 2, so an alternative is searched.
            class_243 safePos = hit.method_17784().method_1020(direction.method_1021(0.5));

            // Make sure safePos is at least 2 blocks from subject
            if (safePos.method_1022(eyePos) < 2.0) {
                // Try an alternative angle
                return findAlternativePosition(world, eyePos, desiredCameraPos);
            }
            return safePos;
        }

        return desiredCameraPos;
    }

    /**
     * Try to find an unobstructed camera position around the subject.
     */
    private static class_243 findAlternativePosition(class_1937 world, class_243 eyePos, class_243 desired) {
        // Candidates reuse the original eye-to-desired distance as their horizontal radius.
        double distance = eyePos.method_1022(desired);
        class_243 bestPos = desired;
        double bestScore = -1;

        // Try positions around the subject at increasing angles
        for (int i = 0; i < 12; i++) {
            // Twelve steps of 30 degrees cover the full circle around the subject, each candidate
            // 3 blocks above eye height.
            double angle = Math.PI * 2 * i / 12.0;
            class_243 candidate = new class_243(
                    eyePos.field_1352 + distance * Math.cos(angle),
                    eyePos.field_1351 + 3.0, // slightly above
                    eyePos.field_1350 + distance * Math.sin(angle));

            // Check visibility
            class_3965 hit = world.method_17742(new class_3959(
                    eyePos, candidate,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    class_3726.method_16194()));

            if (hit.method_17783() != class_239.class_240.field_1332) {
                // Score based on distance from original desired (smaller diff = better)
                double distFromDesired = candidate.method_1022(desired);
                // distance is the same for every candidate, so the highest score is simply the
                // clear candidate nearest the desired position.
                double score = distance - distFromDesired * 0.1;
                if (score > bestScore) {
                    bestScore = score;
                    bestPos = candidate;
                }
            }
        }

        // If every candidate ray is blocked, the original desired position is returned unchanged.
        return bestPos;
    }
}
