/*
 * Holds the keyframes of one shot for a highlight, with its subject entity, start and end times
 * and a settable composition score, and samples a smooth camera state along them. Keyframes are
 * appended through addKeyframe, and interpolate treats list order as path order, passing four
 * neighbouring keyframes to CatmullRomSpline for each sample.
 */
package com.obtevan.client.camera;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A complete camera path for one shot - a sequence of keyframes
 * that Catmull-Rom interpolation traverses.
 */
@Environment(EnvType.CLIENT)
public class CameraPath {
    private final String highlightId;
    private final String shotType;
    private final int subjectEntityId;
    private final int startTime;
    private final int endTime;
    private final List<CameraKeyframe> keyframes;
    private float compositionScore;

    public CameraPath(String highlightId, String shotType, int subjectEntityId,
                       int startTime, int endTime) {
        this.highlightId = highlightId;
        this.shotType = shotType;
        this.subjectEntityId = subjectEntityId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyframes = new ArrayList<>();
    }

    public void addKeyframe(CameraKeyframe keyframe) {
        keyframes.add(keyframe);
    }

    /**
     * Get interpolated camera state at a normalized time (0.0 - 1.0 within shot).
     */
    public CameraKeyframe interpolate(float t) {
        // An empty path yields null, and a single keyframe is returned as is, since a segment
        // needs two.
        if (keyframes.isEmpty()) return null;
        if (keyframes.size() == 1) return keyframes.get(0);

        // Find surrounding keyframes for Catmull-Rom (needs 4 points)
        int segCount = keyframes.size() - 1;
        float segT = t * segCount;
        // With five keyframes, t = 0.6 gives segT 2.4, segment 2 and localT 0.4; t = 1.0 gives
        // segT 4, clamped to segment 3 with localT 1.0, so the end lands on the last keyframe
        // rather than past it.
        int segIndex = Math.min((int) segT, segCount - 1);
        float localT = segT - segIndex;

        // Get 4 control points (clamped at boundaries)
        CameraKeyframe k0 = keyframes.get(Math.max(0, segIndex - 1));
        CameraKeyframe k1 = keyframes.get(segIndex);
        CameraKeyframe k2 = keyframes.get(Math.min(segIndex + 1, keyframes.size() - 1));
        CameraKeyframe k3 = keyframes.get(Math.min(segIndex + 2, keyframes.size() - 1));

        return CatmullRomSpline.interpolateKeyframes(k0, k1, k2, k3, localT);
    }

    // Getters
    public String getHighlightId() { return highlightId; }
    public String getShotType() { return shotType; }
    public int getSubjectEntityId() { return subjectEntityId; }
    public int getStartTime() { return startTime; }
    public int getEndTime() { return endTime; }
    /**
     * Returns the internal list itself, so changes made through it alter this path.
     */
    public List<CameraKeyframe> getKeyframes() { return keyframes; }
    public float getCompositionScore() { return compositionScore; }
    public void setCompositionScore(float score) { this.compositionScore = score; }
    public int getDurationMs() { return endTime - startTime; }
}
