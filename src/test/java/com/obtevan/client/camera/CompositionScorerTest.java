package com.obtevan.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

class CompositionScorerTest {

    @Test
    void scoresByNearnessToTheNearestThirdsPointOfTheFrame() {
        class_243 camera = new class_243(0, 64, 0), lookAt = new class_243(0, 64, 10); // facing +z, +x is to the left
        double t = Math.tan(Math.toRadians(35)) / 3; // fov 70: a third of the half height at depth 1
        // a thirds point (upper left of 320x180): x also scales by the aspect, 16/9
        assertEquals(1f, CompositionScorer.score(camera, lookAt, new class_243(6 * t * 16 / 9, 64 + 6 * t, 6), 320, 180, 70f), 1e-4);
        // the centre of the frame is halfway from the corner's distance to the nearest thirds point
        assertEquals(0.5f, CompositionScorer.score(camera, lookAt, new class_243(0, 64, 6), 320, 180, 70f), 1e-4);
        // far off frame to the side, and behind the camera
        assertEquals(0f, CompositionScorer.score(camera, lookAt, new class_243(30, 64, 1), 320, 180, 70f));
        assertEquals(0f, CompositionScorer.score(camera, lookAt, new class_243(6 * t * 16 / 9, 64 + 6 * t, -6), 320, 180, 70f));
    }
}
