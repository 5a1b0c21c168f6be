package com.obtevan.client.camera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Scores camera shots on composition quality using rule of thirds and screen-space heuristics.
 */
@Environment(EnvType.CLIENT)
public class CompositionScorer {

    /**
     * Score a camera position for composition quality.
     * @param cameraPos camera world position
     * @param lookAt camera look direction target
     * @param subjectPos subject world position
     * @param screenWidth virtual screen width
     * @param screenHeight virtual screen height
     * @param fov field of view in degrees
     * @return composition score from 0.0 (bad) to 1.0 (perfect)
     */
    public static float score(class_243 cameraPos, class_243 lookAt, class_243 subjectPos,
                               int screenWidth, int screenHeight, float fov) {
        // Project subject onto virtual screen
        Vec2f screenPos = projectToScreen(cameraPos, lookAt, subjectPos, screenWidth, screenHeight, fov);
        // Subjects on or behind the camera plane score 0.
        if (screenPos == null) return 0.0f; // Behind camera

        // Rule of thirds power points
        float[][] powerPoints = {
            {screenWidth / 3.0f, screenHeight / 3.0f},           // top-left
            {screenWidth * 2.0f / 3.0f, screenHeight / 3.0f},    // top-right
            {screenWidth / 3.0f, screenHeight * 2.0f / 3.0f},    // bottom-left
            {screenWidth * 2.0f / 3.0f, screenHeight * 2.0f / 3.0f} // bottom-right
        };

        // Find distance to nearest power point
        float minDist = Float.MAX_VALUE;
        // Only the nearest of the four power points counts. On a 300x300 screen the reference is
        // about 141.4, so a subject at the centre (150,150) is 70.7 from every power point and
        // scores 0.5. A subject on a power point scores 1.0, and anything beyond the reference
        // distance clamps to 0.
        for (float[] pp : powerPoints) {
            float dist = (float) Math.sqrt((screenPos.x - pp[0]) * (screenPos.x - pp[0]) +
                                             (screenPos.y - pp[1]) * (screenPos.y - pp[1]));
            minDist = Math.min(minDist, dist);
        }

        // Reference distance (screen corner to nearest power point)
        float maxDist = (float) Math.sqrt(screenWidth / 3.0f * (screenWidth / 3.0f) +
                                            screenHeight / 3.0f * (screenHeight / 3.0f));

        // Convert to score (closer to power point = higher score)
        return Math.max(0, 1.0f - (minDist / maxDist));
    }

    /**
     * Project a 3D world position onto 2D virtual screen coordinates.
     * Returns null if behind camera.
     */
    private static Vec2f projectToScreen(class_243 cameraPos, class_243 lookAt, class_243 worldPos,
                                          int screenWidth, int screenHeight, float fov) {
        // Direction to look at from camera
        class_243 forward = lookAt.method_1020(cameraPos).method_1029();

        // Cross product for right vector (up is Y in Minecraft)
        class_243 worldUp = new class_243(0, 1, 0);
        // right and up form a unit camera basis built from world Y as up.
        class_243 right = forward.method_1036(worldUp).method_1029();
        class_243 up = right.method_1036(forward).method_1029();

        // Vector from camera to world position
        class_243 toWorld = worldPos.method_1020(cameraPos);

        // Back-projection check
        double dotForward = toWorld.method_1026(forward);
        // Requiring strictly positive depth also keeps the perspective division below away from
        // zero.
        if (dotForward <= 0) return null;

        // Project onto camera axes
        double dotRight = toWorld.method_1026(right);
        double dotUp = toWorld.method_1026(up);

        // Aspect ratio and FOV to screen
        float aspect = (float) screenWidth / screenHeight;
        float tanHalfFov = (float) Math.tan(Math.toRadians(fov / 2.0));

        // Dividing by depth gives perspective. x is also divided by aspect, so fov acts as the
        // vertical angle. Example: fov 90 (tanHalfFov 1) on a square screen puts a point 5 ahead
        // and 5 right at ndcX 1, the right edge.
        float ndcX = (float) (dotRight / (dotForward * tanHalfFov * aspect));
        float ndcY = (float) (dotUp / (dotForward * tanHalfFov));

        // Convert NDC to screen coordinates
        float screenX = (ndcX + 1.0f) / 2.0f * screenWidth;
        // ndcY 1 maps to screenY 0, the top row, matching power points measured from the top.
        // Values outside -1..1 land off screen but are still scored.
        float screenY = (1.0f - ndcY) / 2.0f * screenHeight; // Y flipped

        return new Vec2f(screenX, screenY);
    }

    @Environment(EnvType.CLIENT)
    public record Vec2f(float x, float y) {}
}
