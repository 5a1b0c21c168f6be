package com.obtevan.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obtevan.client.camera.shots.CraneShot;
import com.obtevan.client.camera.shots.OrbitShot;
import com.obtevan.client.highlight.Highlight;
import java.util.List;
import org.junit.jupiter.api.Test;

class CameraPathTest {

    private static void assertPose(CameraKeyframe expected, CameraKeyframe actual) {
        assertEquals(expected.t(), actual.t(), 1e-5);
        assertEquals(expected.x(), actual.x(), 1e-5);
        assertEquals(expected.y(), actual.y(), 1e-5);
        assertEquals(expected.z(), actual.z(), 1e-5);
        assertEquals(expected.yaw(), actual.yaw(), 1e-3);
    }

    @Test
    void splineStartsAndEndsOnTheKeyframesAndRunsBetweenThem() {
        Highlight h = new Highlight("h1", 1, 2000, 0, 5000, "death", "", List.of(), -1, 4, 64, -2);
        // A 5 s orbit: 10 keyframes on a 2.5 rad arc around the subject.
        CameraPath orbit = new OrbitShot().generate(h, null);
        List<CameraKeyframe> kfs = orbit.getKeyframes();
        assertPose(kfs.get(0), orbit.interpolate(0f));
        assertPose(kfs.get(kfs.size() - 1), orbit.interpolate(1f));

        // A 5 s crane: 10 keyframes descending evenly from 20 to 3 blocks above the subject.
        // Midway lies between the middle keyframes; evenly spaced points on a line stay on it.
        CameraKeyframe mid = new CraneShot().generate(h, null).interpolate(0.5f);
        assertEquals(64 + 11.5, mid.y(), 1e-4);
        assertEquals(10, mid.x(), 1e-4);
        assertEquals(4, mid.z(), 1e-4);
        assertEquals(0.5f, mid.t(), 1e-5);
    }
}
