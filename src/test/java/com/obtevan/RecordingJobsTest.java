/*
 * Runs the recording features end to end and inspects both the console output and the files
 * written under obtevan_recordings. Each test starts the game through GameRun with a list of
 * console lines, which always ends with quit, and then reads the files back. The helpers split the
 * work: actions and packets decode the action stream of chunk 0, events parses the event log, and
 * screens and widget slice the printed screen dumps. One license API server is shared by every
 * test, while each test gets a fresh game directory.
 */
package com.obtevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevan.client.format.BrmChunkReader;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.format.BrmMetadata;
import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ActionRegistry;
import com.obtevan.client.recording.action.GamePacketAction;
import com.obtevan.client.recording.action.PlayerPositionAction;
import com.obtevan.client.recording.action.PlayerSwingAction;
import com.sun.net.httpserver.HttpServer;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import net.minecraft.class_2540;
import net.minecraft.class_2672;
import net.minecraft.class_2678;
import net.minecraft.class_2708;
import net.minecraft.class_2779;
import net.minecraft.class_4282;
import net.minecraft.client.main.GameProtocols;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The recording jobs: capture, events, analysis, shot override, review and recordings screens, run with console lines. */
class RecordingJobsTest {

    /**
     * Started once before all tests and stopped after them; each run reads its port through
     * GameRun.start.
     */
    private static HttpServer api;

    /**
     * This is a new directory for each test. The runs inside one test share it, so files and saved
     * state carry over between them.
     */
    @TempDir Path gameDir;

    @BeforeAll
    static void startApi() throws Exception {
        api = GameRun.startApi();
    }

    @AfterAll
    static void stopApi() {
        api.stop(0);
    }

    private String run(String... lines) throws Exception {
        return GameRun.run(gameDir, api, lines);
    }

    /** The .brm files in the order they were made (their names carry the start time). */
    private List<Path> recordings() throws Exception {
        // Files.list is not recursive, and the stream is closed after use; entries that are not
        // .brm files are skipped.
        try (Stream<Path> files = Files.list(gameDir.resolve("obtevan_recordings"))) {
            return files.filter(f -> f.toString().endsWith(".brm")).sorted().toList();
        }
    }

    private static List<Action> actions(Path brm) throws Exception {
        // Only chunk 0 is read; j7 shows that recordings from these runs hold that single chunk.
        try (BrmChunkReader reader = new BrmChunkReader(BrmFile.readChunk(brm, 0))) {
            return reader.readAllActions();
        }
    }

    /** The recorded packets, decoded as SequentialReplaySender does: protocol name, int length, the codec's bytes. */
    private static List<Object> packets(Path brm) throws Exception {
        List<Object> packets = new ArrayList<>();
        for (Action action : actions(brm)) {
            if (action instanceof GamePacketAction packet) {
                ByteBuf buf = Unpooled.wrappedBuffer(packet.packetData());
                // The wrapper reads from the same buffer. Once the protocol name and the length
                // are consumed, readSlice takes exactly the packet bytes that follow. Any protocol
                // name other than play fails the test.
                class_2540 in = new class_2540(buf);
                assertEquals("play", in.method_19772());
                packets.add(GameProtocols.PLAY.comp_2236().decode(buf.readSlice(in.readInt())));
            }
        }
        return packets;
    }

    private static List<JsonObject> events(Path brm) throws Exception {
        return BrmFile.readEvents(brm).lines().map(l -> JsonParser.parseString(l).getAsJsonObject()).toList();
    }

    private static String pos(JsonObject event) {
        JsonObject p = event.getAsJsonObject("pos");
        // Doubles print with a decimal point, so a block at 1 64 1 gives 1.0 64.0 1.0, the form
        // j10 compares.
        return p.get("x").getAsDouble() + " " + p.get("y").getAsDouble() + " " + p.get("z").getAsDouble();
    }

    /** What each `screen` line printed, in order, each line ending in a line break. */
    private static List<String> screens(String out) {
        // Splitting on the line break before each prompt strips that break from the block's last
        // line. Adding it back lets checks match text followed by a line break even on that last
        // line.
        return Arrays.stream(out.split("\n> ")).filter(b -> b.startsWith("screen\n")).map(b -> b + "\n").toList();
    }

    /** The printed line of the widget with that label. */
    private static String widget(String screen, String label) {
        return screen.lines().filter(l -> l.contains("\"" + label)).findFirst().orElseThrow(() -> new AssertionError(screen));
    }

    private static long count(String output, String line) {
        // Counts the lines that contain the text, so a longer line that includes it also counts.
        return output.lines().filter(l -> l.contains(line)).count();
    }

    @Test
    void j7F12AndScRecordToggleRecordingIntoBrmFiles() throws Exception {
        // There are four toggles: F12 starts, the first /sc record stops, the second starts, and
        // F12 stops. Every toggle prints the bracketed line, giving two starts and two stops. Only
        // the two command toggles also answer in the colon form, one of each.
        String out = run("join", "key F12", "tick", "hurt 3", "tick", "chat /sc record", "wait 500",
                "chat /sc record", "tick", "key F12", "tick", "wait 300");
        assertEquals(2, count(out, "[chat] [ObteVan] Recording started"), out);
        assertEquals(2, count(out, "[chat] [ObteVan] Recording stopped"), out);
        assertEquals(1, count(out, "[chat] ObteVan: Recording stopped"), out);
        assertEquals(1, count(out, "[chat] ObteVan: Recording started"), out);
        List<Path> files = recordings();
        assertEquals(2, files.size());
        for (Path file : files) {
            assertEquals(List.of("c0.brm"), BrmFile.listChunks(file));
            try (ZipFile zip = new ZipFile(file.toFile())) {
                assertNotNull(zip.getEntry("events.ndjson"));
            }
            // The chunk begins with an int marker and a version byte of 1. Then comes a varint
            // count of action types, each written as a varint id equal to its index followed by a
            // UTF name. The order of the list therefore gives each type its id.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(BrmFile.readChunk(file, 0)));
            assertEquals(0x42524D31, in.readInt());
            assertEquals(1, in.readByte());
            List<String> names = new ArrayList<>();
            for (int i = 0, n = ActionRegistry.readVarInt(in); i < n; i++) {
                assertEquals(i, ActionRegistry.readVarInt(in));
                names.add(in.readUTF());
            }
            assertEquals(List.of("obtevan:game_packet", "obtevan:config_packet", "obtevan:next_tick", "obtevan:cached_chunk",
                    "obtevan:player_position", "obtevan:game_event", "obtevan:player_swing"), names);
            assertFalse(packets(file).isEmpty());
        }
        // The hurt 3 line is the first event of the first recording, so that file's earliest event
        // is damage received.
        assertEquals("combat_damage_received", events(files.get(0)).get(0).get("type").getAsString());
    }

    @Test
    void j8TitleCheckboxStartsRecordingOnJoinUnlessTheTrialIsExhausted() throws Exception {
        String out = run("click Record session", "join", "tick", "chat /sc record", "wait 300");
        // indexOf gives -1 when a text is missing. The check therefore fails both when recording
        // never starts and when the join line never prints. Otherwise recording must start before
        // the world is joined.
        int started = out.indexOf("Recording started: recording_");
        assertTrue(started >= 0 && started < out.indexOf("[game] joined the world"), out);
        List<Path> files = recordings();
        assertEquals(1, files.size());
        assertInstanceOf(class_2678.class, packets(files.get(0)).get(0), "the login comes through the connection");

        // Deleting the file lets the later empty listing prove that the second run recorded
        // nothing. The state write relies on the first run having created config/obtevan.
        Files.delete(files.get(0));
        Files.writeString(gameDir.resolve("config/obtevan/client_state.json"),
                "{\"lastServerId\":\"abc\",\"lastLicenseValid\":true,\"lastTrialSessionsRemaining\":0}");
        // Esc dismisses the exhausted screen, and the join after it must start no recording.
        String exhausted = run("click Record session", "screen", "esc", "join", "tick", "wait 300");
        assertTrue(screens(exhausted).get(0).contains("[screen] TrialExhaustedScreen"), exhausted);
        assertFalse(exhausted.contains("Recording started"), exhausted);
        assertTrue(recordings().isEmpty());
    }

    @Test
    void j9CaptureHoldsTheSnapshotTheServersPacketsPositionsAndTheSwing() throws Exception {
        // The player moves to 3 70 -4 before F12, so the start snapshot carries that position.
        // Only one packet arrives from the server after the snapshot.
        run("join", "move 3 70 -4", "key F12", "tick", "advancement minecraft:story/mine_stone Stone Age", "tick",
                "move 5 70 -4", "tick", "move 5 71 -6 90 10", "tick", "swing", "chat /sc record", "wait 300");
        Path file = recordings().get(0);
        List<Object> packets = packets(file);
        // There are thirteen packets: the login at 0, a class_4282 at 1, the position at 2, nine
        // chunk packets at 3 to 11, and the one later server packet at 12.
        assertEquals(13, packets.size(), packets.toString());
        assertInstanceOf(class_2678.class, packets.get(0));
        assertEquals(new class_4282(0, -1), packets.get(1));
        class_2708 position = assertInstanceOf(class_2708.class, packets.get(2));
        assertEquals(List.of(3.0, 70.0, -4.0), List.of(position.x(), position.y(), position.z()));
        // subList(3, 12) takes indexes 3 through 11. Their x,z pairs must cover the 3 by 3 square
        // from -1 to 1, and since the set and the list both hold nine, each pair appears once.
        Set<String> chunks = packets.subList(3, 12).stream()
                .map(p -> ((class_2672) p).chunk().pos.field_9181 + "," + ((class_2672) p).chunk().pos.field_9180)
                .collect(Collectors.toSet());
        assertEquals(Set.of("-1,-1", "-1,0", "-1,1", "0,-1", "0,0", "0,1", "1,-1", "1,0", "1,1"), chunks);
        assertInstanceOf(class_2779.class, packets.get(12), "the server's packet after recording began");

        List<Action> actions = actions(file);
        // Three positions are recorded: the starting one and one after each move. The fourth
        // number of a move is the yaw, which stays 0 until the last move sets 90; the fifth number
        // is not checked.
        assertEquals(List.of("3.0 70.0 -4.0 0.0", "5.0 70.0 -4.0 0.0", "5.0 71.0 -6.0 90.0"), actions.stream()
                .filter(a -> a instanceof PlayerPositionAction).map(a -> (PlayerPositionAction) a)
                .map(p -> p.x() + " " + p.y() + " " + p.z() + " " + p.yaw()).toList());
        // The swing comes right before the stop, so it is the only swing and also the last action.
        assertEquals(1, actions.stream().filter(a -> a instanceof PlayerSwingAction).count());
        assertInstanceOf(PlayerSwingAction.class, actions.get(actions.size() - 1));
    }

    @Test
    void j10EventsAreLoggedWithThePlayersPosition() throws Exception {
        List<String> lines = new ArrayList<>(List.of("join", "move 3 70 -4", "key F12", "tick"));
        // Eight stones are placed at x 1 to 8, y 64, z 1, all counted by a single build burst.
        for (int x = 1; x <= 8; x++) lines.add("place " + x + " 64 1 stone");
        // the build burst ends once placing stops, when the placements leave its 5 s window
        lines.addAll(List.of("tick", "break 1 64 1", "wait 5100", "tick", "hurt 5", "tick", "hurt 13", "tick",
                "attack zombie 5", "tick", "attack skeleton 100", "tick", "biome desert", "tick",
                "advancement minecraft:story/mine_stone Stone Age", "visible minecraft:story/upgrade_tools Getting an Upgrade",
                "dimension the_nether", "chat /sc record", "wait 300"));
        run(lines.toArray(String[]::new));
        List<JsonObject> events = events(recordings().get(0));
        // Events are keyed by type, and on a repeated type the later event wins, so each entry is
        // the last event of its kind.
        Map<String, JsonObject> last = events.stream().collect(Collectors.toMap(e -> e.get("type").getAsString(), e -> e, (a, b) -> b));
        assertEquals(Set.of("combat_damage_received", "combat_damage_dealt", "combat_kill", "player_near_death", "block_place",
                "block_break", "build_burst", "biome_enter", "dimension_change", "advancement"), last.keySet(), events.toString());
        // Block events carry the block's position: the last placement at 8 64 1 and the break at 1
        // 64 1. build_burst does not start with block_, so it carries the player's 3 70 -4 like
        // every other event.
        last.forEach((type, e) -> assertEquals(type.startsWith("block_") ? (type.endsWith("place") ? "8.0" : "1.0") + " 64.0 1.0"
                : "3.0 70.0 -4.0", pos(e), type));
        assertEquals(8, events.stream().filter(e -> e.get("type").getAsString().equals("block_place")).count());
        assertEquals(8, last.get("build_burst").getAsJsonObject("data").get("block_count").getAsInt());
        // After 5 and then 13 damage, the near-death event reports health 2.0.
        assertEquals(2.0, last.get("player_near_death").getAsJsonObject("data").get("health").getAsDouble());
        assertEquals("skeleton", last.get("combat_kill").getAsJsonObject("data").get("target_type").getAsString());
        assertEquals("block.minecraft.stone", last.get("block_break").getAsJsonObject("data").get("block").getAsString());
        assertEquals("minecraft:desert", last.get("biome_enter").getAsJsonObject("data").get("biome").getAsString());
        assertEquals("minecraft:the_nether", last.get("dimension_change").getAsJsonObject("data").get("to").getAsString());
        assertEquals("Stone Age", last.get("advancement").getAsJsonObject("data").get("display_name").getAsString());
    }

    @Test
    void j11AnalysisAddsMetadataHighlightsAndCamerasAndTellsThePlayer() throws Exception {
        // The first recording stops after 500 ms with no events and yields no highlights. The
        // second is hurt about 1.1 s in and yields one, so its file is the second one listed.
        String out = run("join", "key F12", "tick", "chat /sc record", "wait 500",
                "chat /sc record", "wait 1100", "tick", "hurt 4", "tick", "chat /sc record", "wait 800");
        assertTrue(out.contains("[chat] [ObteVan] No highlights detected in recording"), out);
        assertTrue(out.contains("[chat] [ObteVan] 1 highlights ready — disconnect from the server to review"), out);
        Path file = recordings().get(1);
        BrmMetadata metadata = BrmFile.readMetadata(file);
        // The leading greedy match backtracks to the last Recording stopped line, which belongs to
        // the second recording. If nothing matched, replaceAll would return the whole output and
        // the comparison would fail.
        assertEquals(out.replaceAll("(?s).*Recording stopped \\((\\d+)ms\\).*", "$1"), String.valueOf(metadata.duration));
        assertEquals(1, metadata.highlightCount);
        assertEquals("0.1.24", metadata.modVersion);
        JsonObject highlight = JsonParser.parseString(BrmFile.readHighlights(file)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("combat", highlight.get("category").getAsString());
        // Highlights reference events as type@t; here t is the time of the file's first event.
        assertEquals("combat_damage_received@" + events(file).get(0).get("t").getAsInt(),
                highlight.getAsJsonArray("eventRefs").get(0).getAsString());
        JsonArray cameras = JsonParser.parseString(BrmFile.readCameras(file)).getAsJsonObject().getAsJsonArray("cameras");
        assertEquals(highlight.get("id"), cameras.get(0).getAsJsonObject().get("highlightId"));
        assertFalse(cameras.get(0).getAsJsonObject().getAsJsonArray("keyframes").isEmpty());
        assertEquals(List.of("c0.brm"), BrmFile.listChunks(file), "the recording itself is kept");
    }

    @Test
    void j12ShotOverrideChoosesTheCameraShot() throws Exception {
        // The shot is set before joining. crane is accepted, while Orbit is refused even though
        // orbit is suggested, so names are matched by case and the first recording keeps crane.
        // Setting auto before the second recording restores the automatic choice.
        String out = run("suggest /sc shot ", "chat /sc shot crane", "chat /sc shot Orbit", "join", "key F12", "tick",
                "hurt 4", "tick", "chat /sc record", "wait 500", "chat /sc shot auto",
                "chat /sc record", "tick", "hurt 4", "tick", "chat /sc record", "wait 500");
        String suggestions = out.lines().filter(l -> l.startsWith("[game] suggestions: ")).findFirst().orElseThrow();
        // substring(20) drops the 20-character prefix [game] suggestions: and splits the rest on
        // comma and space.
        assertEquals(Set.of("orbit", "tracking", "flyby", "crane", "pullback", "auto"),
                Set.of(suggestions.substring(20).split(", ")));
        assertTrue(out.contains("[chat] ObteVan: Unknown shot type 'Orbit'"), out);
        List<Path> files = recordings();
        assertEquals("crane", shotType(files.get(0)), "the refused type leaves crane in place");
        assertEquals("tracking", shotType(files.get(1)), "auto gives back the combat shot");
    }

    private static String shotType(Path brm) throws Exception {
        JsonArray cameras = JsonParser.parseString(BrmFile.readCameras(brm)).getAsJsonObject().getAsJsonArray("cameras");
        assertEquals(1, cameras.size());
        return cameras.get(0).getAsJsonObject().get("shotType").getAsString();
    }

    @Test
    void j13ReviewScreenListsAndSelectsHighlights() throws Exception {
        // Without the mod on the server: stopped in game, the review opens on disconnect, export is open.
        String open = GameRun.run(gameDir, api, List.of("--server-without-mod"), "join", "key F12", "tick", "wait 1100",
                "hurt 2", "tick", "chat /sc record", "wait 600", "disconnect", "wait 1000", "screen", "click 100 50", "screen",
                "click Select All", "screen", "click Select All", "screen", "click Dismiss", "screen");
        // The texts are checked against the saved highlight, so the screen must show exactly what
        // analysis wrote.
        JsonObject h = JsonParser.parseString(BrmFile.readHighlights(recordings().get(0))).getAsJsonArray().get(0).getAsJsonObject();
        List<String> s = screens(open);
        assertTrue(s.get(0).contains("HighlightReviewScreen"), open);
        // The score is formatted with one decimal in the default locale. The hurt about 1.1 s into
        // the recording appears as 0:01.
        for (String text : List.of(h.get("category").getAsString(), h.get("description").getAsString(),
                String.format("%.1f", h.get("score").getAsDouble()), "0:01")) {
            assertTrue(s.get(0).contains("[screen] text: " + text + "\n"), text + " in " + s.get(0));
        }
        assertFalse(s.get(0).contains("Export unavailable"), s.get(0));
        // With the mod missing on the server, the community button is hidden; in the
        // refused-license case it is shown.
        assertTrue(widget(s.get(0), "Join the community").endsWith(" hidden"));
        // Dumps 0 to 3 come before Dismiss. Export Selected starts active, the row click at 100 50
        // makes it inactive, Select All makes it active, and a second Select All makes it inactive
        // again.
        List<Boolean> inactive = s.subList(0, 4).stream().map(x -> widget(x, "Export Selected").endsWith(" inactive")).toList();
        assertEquals(List.of(false, true, false, true), inactive, "row click, Select All, Select All");
        assertFalse(s.get(4).contains("HighlightReviewScreen"), s.get(4));

    }

    @Test
    void j17RecordingsScreenListsDeletesAndOpensTheFolder() throws Exception {
        // With no recordings, the list shows its empty text and Open Folder prints the open of the
        // relative folder, which must exist afterwards. Back then leads to the class_442 screen.
        String empty = run("click Recordings", "screen", "click Open Folder", "click Back", "screen");
        assertTrue(screens(empty).get(0).contains("[screen] text: No recordings yet\n"), empty);
        Path dir = gameDir.resolve("obtevan_recordings");
        assertTrue(Files.isDirectory(dir));
        assertTrue(empty.contains("[platform] open ./obtevan_recordings"), empty);
        assertTrue(screens(empty).get(1).contains("[screen] class_442"), empty);

        // Builds a minimal readable recording: a zip with an empty c0.brm entry, then metadata
        // with a 65 000 ms duration, which the list shows as 1:05.
        Path good = dir.resolve("recording_1.brm");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(good))) {
            zip.putNextEntry(new ZipEntry("c0.brm"));
            zip.closeEntry();
        }
        BrmMetadata metadata = new BrmMetadata();
        metadata.duration = 65_000;
        BrmFile.writePostSessionData(good, null, null, metadata);
        // This file is not a zip: its nine bytes show as 9 B and its unknown duration as --:--.
        // Its modified time is set into the past, so the good file is newer and takes the first
        // row.
        Path broken = Files.writeString(dir.resolve("broken.brm"), "not a zip");
        Files.setLastModifiedTime(broken, FileTime.from(Instant.parse("2020-01-01T12:00:00Z")));
        DateTimeFormatter date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
        // Date and size are read after writePostSessionData, so they match the file as the screen
        // lists it.
        String goodDate = date.format(Files.getLastModifiedTime(good).toInstant());
        long goodSize = Files.size(good);

        // the delete button of the first (newest) row: x 778-828 at a width of 854, y 40-68
        String out = run("click Recordings", "screen", "click 800 54", "screen");
        String list = screens(out).get(0);
        for (String text : List.of("Recordings (2)", "recording_1.brm", goodDate, "1:05", goodSize + " B",
                "broken.brm", date.format(Instant.parse("2020-01-01T12:00:00Z")), "--:--", "9 B")) {
            assertTrue(list.contains("[screen] text: " + text + "\n"), text + " in " + list);
        }
        // The click hit the first row's delete button, which removed the good file, and the
        // reopened list counts one.
        assertFalse(Files.exists(good));
        String after = screens(out).get(1);
        assertTrue(after.contains("[screen] text: Recordings (1)\n") && !after.contains("recording_1.brm"), after);
    }
}
