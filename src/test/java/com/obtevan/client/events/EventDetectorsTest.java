package com.obtevan.client.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.recording.Recorder;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Deque;
import java.util.List;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_299;
import net.minecraft.class_310;
import net.minecraft.class_3469;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Detectors driven as RecordingManager drives them: EventStreamLogger ticks and the detectors' callbacks. */
class EventDetectorsTest {

    @TempDir Path dir;
    private volatile int now; // the recording time the recorder reports
    private Recorder recorder;
    private EventStreamLogger logger;
    private class_310 mc;
    private class_746 player;

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    @BeforeEach
    void startRecording() throws Exception {
        mc = new class_310(dir.toFile(), 320, 180);
        mc.field_1687 = new class_638(new class_5321<>(id("dimension"), id("overworld")));
        mc.field_1687.gameTime = 24_000; // a day-old world: level time is not the new player's tick count
        player = new class_746(mc, mc.field_1687, null, new class_3469(), new class_299(), false, false);
        mc.field_1724 = player;
        // Recorder reads wall time; its public getTimestamp is the time every detector asks for.
        recorder = new Recorder(dir) {
            @Override public int getTimestamp() { return isRecording() ? now : 0; }
        };
        recorder.start();
        logger = new EventStreamLogger(recorder);
    }

    private <T> T detector(Class<T> type) {
        return logger.getDetectors().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /** One client tick as the game runs it (class_310.tick: level time and the player's tick count pass). */
    private void tick(float health) {
        player.health = health;
        mc.field_1687.gameTime++;
        player.field_6012++;
        logger.onTick(mc);
    }

    /** Stops the recording and returns its events.ndjson lines. */
    private List<String> lines() throws Exception {
        recorder.stop();
        return BrmFile.readEvents(recorder.getCurrentFile()).lines().toList();
    }

    /** The recorded events of the given types (all when none given), as "type data". */
    private List<String> events(String... types) throws Exception {
        return lines().stream().map(l -> JsonParser.parseString(l).getAsJsonObject())
                .filter(e -> types.length == 0 || List.of(types).contains(e.get("type").getAsString()))
                .map(e -> e.get("type").getAsString() + " " + e.get("data")).toList();
    }

    @Test
    void combatLogsEveryHealthDropDeathOnceAndHitsAndKillsOnTheirTick() throws Exception {
        class_1309 zombie = new class_1309(new class_1299<>("zombie"), mc.field_1687) {};
        tick(20);       // unchanged: nothing
        tick(19.5f);    // any drop
        tick(19.5f);
        tick(20);       // healing
        tick(0);        // death, not damage
        tick(0);
        tick(20);
        player.lastHurtMob = zombie;
        zombie.health = 0.5f;
        player.lastHurtMobTimestamp = player.field_6012; // the game stamps a hit with the attacker's tick count, before its next update
        tick(20);       // hit this tick, target left alive at 0.5
        tick(20);       // the hit was last tick
        zombie.health = 0;
        player.lastHurtMobTimestamp = player.field_6012;
        tick(20);       // killed with the fist: this hit took the 0.5 left
        player.mainHandItem = new class_1799(new class_1792(id("diamond_sword")), 1);
        player.lastHurtMobTimestamp = player.field_6012;
        tick(20);
        assertEquals(List.of(
                "combat_damage_received {\"damage\":0.5,\"health_remaining\":19.5}",
                "player_death {\"message\":\"Player died\"}",
                "combat_damage_dealt {\"target_type\":\"zombie\",\"damage\":19.5}",
                "combat_damage_dealt {\"target_type\":\"zombie\",\"damage\":0.5}",
                "combat_kill {\"target_type\":\"zombie\",\"weapon\":\"fist\"}",
                "combat_damage_dealt {\"target_type\":\"zombie\",\"damage\":0.0}",
                "combat_kill {\"target_type\":\"zombie\",\"weapon\":\"diamond_sword\"}"), events());
    }

    @Test
    void nearDeathFiresBelowFourHealthAndRearmsAfterTenSecondsOfRecording() throws Exception {
        now = 20_000;
        tick(4.0f);     // at the threshold: not near death
        tick(3.9f);
        now = 30_000;   // exactly the cooldown since the last one
        tick(3.9f);
        now = 30_001;
        tick(3.5f);
        now = 50_000;
        tick(0);        // dead is not near death
        assertEquals(List.of("player_near_death {\"health\":3.9}", "player_near_death {\"health\":3.5}"),
                events("player_near_death"));
    }

    /** Placement times are wall-clock and private; this moves the n oldest far out of the 5 s window. */
    @SuppressWarnings("unchecked")
    private static void age(BuildDetector build, int n) throws Exception {
        Field f = BuildDetector.class.getDeclaredField("recentPlacements");
        f.setAccessible(true);
        Deque<Long> placements = (Deque<Long>) f.get(build);
        for (int i = 0; i < n; i++) placements.removeFirst();
        for (int i = 0; i < n; i++) placements.addFirst(0L);
    }

    @Test
    void buildBurstStartsAtEightPlacementsInTheWindowAndEndsBelowFour() throws Exception {
        BuildDetector build = detector(BuildDetector.class);
        now = 1_000;
        build.onBlockBroken(mc, new class_2338(3, 64, -2), "Stone");
        for (int i = 0; i < 7; i++) build.onBlockPlaced(mc, new class_2338(i, 65, 0), "Dirt");
        age(build, 7);
        tick(20);       // seven never started a burst, so none ends
        for (int i = 0; i < 8; i++) build.onBlockPlaced(mc, new class_2338(i, 66, 0), "Dirt");
        age(build, 4);
        tick(20);       // four left in the window: the burst goes on
        build.onBlockPlaced(mc, new class_2338(9, 66, 0), "Dirt");
        now = 4_000;
        age(build, 2);
        tick(20);       // three left: it ends
        tick(20);
        assertEquals(List.of("build_burst {\"block_count\":9,\"duration_ms\":3000}"), events("build_burst"));
        List<String> lines = lines();
        assertEquals(16, lines.stream().filter(l -> l.contains("\"block_place\"")).count());
        assertEquals("{\"t\":1000,\"type\":\"block_break\",\"pos\":{\"x\":3.0,\"y\":64.0,\"z\":-2.0},\"data\":{\"block\":\"Stone\"}}",
                lines.get(0));
        assertEquals("{\"t\":1000,\"type\":\"block_place\",\"pos\":{\"x\":0.0,\"y\":65.0,\"z\":0.0},\"data\":{\"block\":\"Dirt\"}}",
                lines.get(1));
    }

    @Test
    void explorationLogsBiomeChangesAfterTheFirstBiomeAndDimensionChanges() throws Exception {
        mc.field_1687.biomes.put(new class_1923(2, 0), new class_5321<>(id("worldgen/biome"), id("desert")));
        tick(20);                          // the starting biome: nothing
        player.method_5814(40, 64, 0);
        tick(20);
        tick(20);
        player.method_5814(0, 64, 0);
        tick(20);
        player.method_5814(8, 70, 9);
        now = 2_000;
        detector(ExplorationDetector.class).onDimensionChange(mc, "minecraft:overworld", "minecraft:the_nether");
        assertEquals(List.of(
                "biome_enter {\"biome\":\"minecraft:desert\",\"from_biome\":\"minecraft:plains\"}",
                "biome_enter {\"biome\":\"minecraft:plains\",\"from_biome\":\"minecraft:desert\"}",
                "dimension_change {\"from\":\"minecraft:overworld\",\"to\":\"minecraft:the_nether\"}"),
                events("biome_enter", "dimension_change"));
        assertEquals("{\"t\":2000,\"type\":\"dimension_change\",\"pos\":{\"x\":8.0,\"y\":70.0,\"z\":9.0},"
                + "\"data\":{\"from\":\"minecraft:overworld\",\"to\":\"minecraft:the_nether\"}}", lines().get(lines().size() - 1));
    }

    @Test
    void advancementIsLoggedAtThePlayerAndRecordingTimeOnlyWithAPlayer() throws Exception {
        AchievementDetector achievements = detector(AchievementDetector.class);
        now = 7_500;
        player.method_5814(1.5, 70, -4);
        achievements.onAdvancement(mc, "minecraft:story/mine_stone", "Stone Age");
        mc.field_1724 = null;
        achievements.onAdvancement(mc, "minecraft:story/smelt_iron", "Acquire Hardware");
        assertEquals(List.of("{\"t\":7500,\"type\":\"advancement\",\"pos\":{\"x\":1.5,\"y\":70.0,\"z\":-4.0},"
                + "\"data\":{\"advancement_id\":\"minecraft:story/mine_stone\",\"display_name\":\"Stone Age\"}}"), lines());
    }
}
