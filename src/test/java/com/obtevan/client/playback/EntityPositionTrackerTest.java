package com.obtevan.client.playback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obtevan.client.playback.EntityPositionTracker.Location;
import org.junit.jupiter.api.Test;

class EntityPositionTrackerTest {

    private static Location at(double x, float yaw) {
        return new Location(x, 64, 0, yaw, 0, 0);
    }

    @Test
    void interpolatesBetweenSamplesAndExtrapolatesOnlyFromCloseOnes() {
        EntityPositionTracker tracker = new EntityPositionTracker();
        tracker.recordPosition(7, 1000, at(10, 0));
        tracker.recordPosition(7, 1100, at(20, 40));
        tracker.recordPosition(3, 0, at(0, 0));
        tracker.recordPosition(3, 1000, at(5, 0));

        assertNull(tracker.getEntityPosition(8, 1000));
        // Before the first sample: the first sample; on a sample: that sample.
        assertEquals(at(10, 0), tracker.getEntityPosition(7, 500));
        assertEquals(at(20, 40), tracker.getEntityPosition(7, 1100));
        // Between samples: linear in position and rotation.
        assertEquals(at(12.5, 10), tracker.getEntityPosition(7, 1025));
        // After the last sample: extrapolated from the last two (100 ms apart), at most to twice their span.
        assertEquals(at(25, 60), tracker.getEntityPosition(7, 1150));
        assertEquals(at(30, 80), tracker.getEntityPosition(7, 5000));
        // Samples 1000 ms apart are too far apart to extrapolate: the last one holds.
        assertEquals(at(5, 0), tracker.getEntityPosition(3, 1500));
        // Yaw turns the short way across ±180: from 170 to -170 it passes 180.
        tracker.recordPosition(9, 0, at(0, 170));
        tracker.recordPosition(9, 100, at(0, -170));
        assertEquals(at(0, 180), tracker.getEntityPosition(9, 50));
    }
}
