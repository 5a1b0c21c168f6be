/*
 * Checks that SnapshotWriter.captureSnapshot and SnapshotReader.readSnapshot round-trip a client
 * level's game time, day time, weather flags and dimension id, and that with no level set the read
 * gives null.
 */
package com.obtevan.client.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapshotRoundTripTest {

    @Test
    void theLevelsTimeWeatherAndDimensionReadBackAndNoLevelMeansNoSnapshot(@TempDir Path dir) {
        class_310 mc = new class_310(dir.toFile(), 320, 180);
        assertNull(SnapshotReader.readSnapshot(SnapshotWriter.captureSnapshot(mc)));
        mc.field_1687 = new class_638(new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
                class_2960.method_60655("minecraft", "the_nether")));
        // 1L << 40 is beyond int range, so this checks that the game time survives as a full long.
        mc.field_1687.gameTime = 1L << 40;
        mc.field_1687.dayTime = 13_000;
        mc.field_1687.thundering = true;
        assertEquals(new SnapshotReader.SnapshotState(1L << 40, 13_000, false, true, "minecraft:the_nether"),
                SnapshotReader.readSnapshot(SnapshotWriter.captureSnapshot(mc)));
    }
}
