/*
 * Drives a real game process through scripted console input, then checks the exported MP4s with
 * ffprobe and ffmpeg and the screens printed in the output. The first test cancels one export,
 * completes a highlights export and a full-recording export, and then fails an export on a
 * recording stripped of its first packet; it checks counted exports in the API log and
 * client_state.json. The second test hides /usr/bin/ffmpeg in a private mount namespace and checks
 * installing from a local HTTP site, and the failure when the URL is bad.
 */
package com.obtevan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevan.client.format.BrmChunkReader;
import com.obtevan.client.format.BrmChunkWriter;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ActionRegistry;
import com.obtevan.client.recording.action.GamePacketAction;
import com.obtevan.client.recording.action.PlayerPositionAction;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.FFmpegDownloadStandIn;

/** J14 and J15: exports from the review screen after a session on a server without the mod, checked on the MP4s. */
class ExportJobsTest {

    private static final Path FFMPEG = Path.of("/usr/bin/ffmpeg");
    private static final int WIDTH = 320, HEIGHT = 180, FPS = 60;
    /** A recorded fight, filmed in orbit. */
    private static final String[] SESSION = {"join", "key F12", "tick 3", "hurt 5", "tick", "attack zombie 20", "tick",
        "chat /sc shot orbit"};
    /** Recording stops; the review opens once the player has left the server. */
    private static final String[] LEAVE = {"chat /sc record", "wait 1500", "disconnect", "wait 1000", "tick"};
    /** Back on the review screen of the last recording: joining and leaving again reopens it. */
    private static final String[] REVIEW = {"join", "disconnect", "wait 1000", "tick"};

    @TempDir Path dir;

    /**
     * The caller's env is copied because Map.of is immutable. JAVA_TOOL_OPTIONS points user.home
     * at gameDir/home, so the Desktop folder that mp4s reads lies inside the temporary game dir.
     * prefix wraps the game command, as the unshare call in the second test does.
     */
    private static Process start(Path gameDir, HttpServer api, Map<String, String> env, List<String> prefix) throws Exception {
        Files.createDirectories(gameDir);
        Map<String, String> all = new HashMap<>(env);
        all.put("JAVA_TOOL_OPTIONS", "-Duser.home=" + gameDir.resolve("home"));
        return GameRun.start(gameDir, api, all, prefix, List.of("--server-without-mod", "--size", WIDTH + "x" + HEIGHT));
    }

    private static String[] lines(String[]... parts) {
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
    }

    /**
     * Output blocks are separated by a newline followed by "> ", and only blocks of the screen
     * command are kept. Each gets its trailing newline back, so checks for "text: ...\n" also
     * match a block's last line.
     */
    private static List<String> screens(String out) {
        return Arrays.stream(out.split("\n> ")).filter(b -> b.startsWith("screen\n")).map(b -> b + "\n").toList();
    }

    private static List<String> mp4s(Path gameDir) throws Exception {
        Path desktop = gameDir.resolve("home/Desktop");
        // A missing Desktop means nothing was exported, which gives an empty list rather than an
        // error.
        if (!Files.isDirectory(desktop)) return List.of();
        try (Stream<Path> files = Files.list(desktop)) {
            return files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".mp4")).sorted().toList();
        }
    }

    private static byte[] exec(String... command) throws Exception {
        // stderr is discarded so that it cannot fill a pipe and block the process while stdout is
        // read. The assertion message names the command that failed.
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] out = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor(), String.join(" ", command));
        return out;
    }

    private static int frameCount(Path mp4) throws Exception {
        // -count_frames decodes every frame of the first video stream, and csv=p=0 prints only the
        // number, for example "90".
        return Integer.parseInt(new String(exec("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", mp4.toString())).trim());
    }

    /** RenderCoordinator's count: whole frames of the duration at the review screen's frame rate, at least one. */
    private static int frames(long durationMs) {
        // For example, 1500 ms gives 90 frames, while 10 ms gives 0.6, which truncates to 0 and is
        // raised to 1.
        return Math.max(1, (int) (durationMs / 1000.0 * FPS));
    }

    /** Rewrites the recording without its first packet, the login. */
    private static void dropLogin(Path brm) throws Exception {
        // The snapshot, or an empty one when the chunk has none, is written before the actions,
        // keeping the original snapshot-then-actions order.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        try (BrmChunkReader reader = new BrmChunkReader(BrmFile.readChunk(brm, 0));
                BrmChunkWriter writer = new BrmChunkWriter(chunk, new ActionRegistry())) {
            if (reader.getSnapshotData() != null) writer.writeSnapshot(reader.getSnapshotData());
            else writer.writeEmptySnapshot();
            boolean dropped = false;
            for (Action action : reader.readAllActions()) {
                // Only the first GamePacketAction is skipped; position actions and later packets
                // are copied unchanged.
                if (!dropped && action instanceof GamePacketAction) dropped = true;
                else writer.writeAction(action);
            }
        }
        // The .brm is a zip opened as a file system, and its c0.brm entry is replaced by the
        // rewritten chunk. The change reaches the file when the file system closes.
        try (FileSystem zip = FileSystems.newFileSystem(brm)) {
            Files.write(zip.getPath("c0.brm"), chunk.toByteArray());
        }
    }

    @Test
    void j14ExportsSelectedHighlightsAndTheFullRecordingCancelsAndFailsOnABrokenRecording() throws Exception {
        // Anything printed to System.out while the test runs goes to apiLog until finally restores
        // the console.
        HttpServer api = GameRun.startApi();
        PrintStream console = System.out;
        ByteArrayOutputStream apiLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(apiLog, true));
        try {
            // Two highlights 15 s apart (the detector's minimum gap): a fight, with the player jumping from where it
            // joined a second later (turns on the spot before and after, so that the recording holds where it stood), then
            // an advancement.
            Process game = start(dir, api, Map.of(), List.of());
            GameRun.type(game, lines(SESSION, new String[] {"wait 1000", "move 8.5 64 8.5 1 0", "tick", "wait 50",
                "move 11.6416 64 11.6416", "tick", "wait 300", "move 11.6416 64 11.6416 2 0", "tick", "wait 13850",
                "advancement minecraft:story/mine_stone Stone Age", "tick"}, LEAVE, new String[] {"screen",
                "click Export Selected", "screen", "click Cancel", "frame 30", "screen", "chat cancelled"}));
            // The first export is cancelled after 30 frames, all of them warm-up, so no MP4 may
            // exist yet. The chat line marks where to wait.
            String cancelled = GameRun.await(dir, "<Player> cancelled");
            assertEquals(List.of(), mp4s(dir), "cancelled before the first frame");
            // Pulls the quoted label of the full-export button, such as Export Full Recording
            // (0:21), out of the screen dump, so it can be clicked whatever the recording's
            // length.
            String full = cancelled.replaceAll("(?s).*\"(Export Full Recording \\(\\d+:\\d\\d\\))\".*", "$1");
            Path brm;
            // findFirst takes the single recording this session produced.
            try (Stream<Path> files = Files.list(dir.resolve("obtevan_recordings"))) {
                brm = files.findFirst().orElseThrow();
            }
            List<JsonObject> highlights = JsonParser.parseString(BrmFile.readHighlights(brm)).getAsJsonArray().asList().stream()
                    .map(JsonElement::getAsJsonObject).toList();
            assertEquals(2, highlights.size());
            // Expected frames for each highlight come from its end time minus its start time,
            // passed through frames.
            int[] expected = highlights.stream().mapToInt(h -> frames(h.get("endTime").getAsInt() - h.get("startTime").getAsInt()))
                    .toArray();
            // total is what the highlights export must report to the API; fullFrames uses the
            // duration in the recording's metadata.
            int total = expected[0] + expected[1], fullFrames = frames(BrmFile.readMetadata(brm).duration);
            // Frames as the game draws them: 30 of warm-up, then one captured a frame.
            GameRun.type(game, lines(REVIEW, new String[] {"click Export Selected", "frame " + (total + 100), "wait 1500", "tick",
                "screen", "click Done"}, REVIEW, new String[] {"click " + full, "frame " + (fullFrames + 100), "wait 500", "tick",
                "screen", "click Done", "chat exported"}));
            // Each export gets 100 more frames than it needs before Done. The "exported" chat line
            // confirms that both exports finished.
            GameRun.await(dir, "<Player> exported");
            // The recording is broken only after both good exports, so only the last export fails.
            dropLogin(brm);
            // The output of the whole run holds every screen dump checked below.
            String out = GameRun.finish(game, dir, lines(REVIEW, new String[] {"click Export Selected", "frame 100", "wait 500",
                "tick", "screen"}));

            List<String> s = screens(out);
            // The screen dumps in order: 0 before the first export, 1 during it, 2 after Cancel, 3
            // and 4 after the two completed exports, and 5 after the failure.
            assertTrue(s.get(1).contains("[screen] RenderProgressScreen") && s.get(1).contains("text: Highlight 1 of 2\n"), out);
            assertTrue(s.get(2).contains("[screen] class_442"), "Cancel returns: " + s.get(2));

            Path desktop = dir.resolve("home/Desktop");
            for (int i = 0; i < 2; i++) {
                // Names take the 1-based index zero-padded to two digits, then the highlight's
                // category, as in highlight_01_combat.mp4.
                String name = String.format("highlight_%02d_%s.mp4", i + 1, highlights.get(i).get("category").getAsString());
                assertEquals(expected[i], frameCount(desktop.resolve(name)), name);
            }
            // Along the orbit, the first and last frames of the fight differ.
            byte[] rgb = exec("ffmpeg", "-v", "error", "-i", desktop.resolve("highlight_01_combat.mp4").toString(),
                    "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
            // One rgb24 frame is 320 × 180 × 3 = 172800 bytes, so the first and last slices of
            // that size are the first and last frames.
            int size = WIDTH * HEIGHT * 3;
            assertFalse(Arrays.equals(rgb, 0, size, rgb, rgb.length - size, rgb.length), "the camera moved");
            // The clip shows the jump where the recording has it, counted from the clip's start: the replay holds still
            // through the warm-up, so the jump does not come 30 frames early. Jumping pi blocks in x and z shifts the
            // stand-in's sky colour (red from x, green from z) more from one frame to the next than the orbit does.
            List<Integer> jump = new BrmChunkReader(BrmFile.readChunk(brm, 0)).readAllActions().stream()
                    .filter(a -> a instanceof PlayerPositionAction p && p.x() > 8)
                    .map(a -> ((PlayerPositionAction) a).timestamp()).toList().subList(1, 3);
            // jump skips the first pose past x 8 and keeps the next two timestamps, which bracket
            // the move to 11.6416.
            int start = highlights.get(0).get("startTime").getAsInt();
            // Milliseconds from the clip's start become frame indices at 60 fps, with two frames
            // of slack on each side. A jump 1050 ms after start gives 1050 × 60 / 1000 − 2 = 61.
            int before = (jump.get(0) - start) * FPS / 1000 - 2, after = (jump.get(1) - start) * FPS / 1000 + 2;
            int jumpFrame = 0, most = 0;
            // Compares the first pixel of each frame with the previous frame's, summing the red
            // and green differences; & 255 reads the signed bytes as 0 to 255. The largest change
            // marks jumpFrame.
            for (int f = 1; f < rgb.length / size; f++) {
                int change = Math.abs((rgb[f * size] & 255) - (rgb[(f - 1) * size] & 255))
                        + Math.abs((rgb[f * size + 1] & 255) - (rgb[(f - 1) * size + 1] & 255));
                if (change > most) {
                    most = change;
                    jumpFrame = f;
                }
            }
            assertTrue(jumpFrame >= before && jumpFrame <= after, "the sky colour changes most at frame " + jumpFrame
                    + ", not between " + before + " and " + after);
            assertTrue(s.get(3).contains("text: Export complete\n") && s.get(3).contains("\"Done\""), s.get(3));
            assertEquals(fullFrames, frameCount(desktop.resolve("full_recording.mp4")));
            assertTrue(s.get(4).contains("text: Export complete\n"), s.get(4));
            assertEquals(List.of("full_recording.mp4", "highlight_01_combat.mp4", "highlight_02_achievement.mp4"), mp4s(dir));

            assertTrue(s.get(5).contains("text: Export failed\n")
                    && s.get(5).contains("text: Error: Failed to create replay player"), s.get(5));

            // Event lines start with "[licence-api] event: ", and substring(21) strips exactly
            // those 21 characters. The first event logged must be the highlights export, carrying
            // its total frame count.
            String events = apiLog.toString();
            JsonObject event = JsonParser.parseString(events.lines().filter(l -> l.startsWith("[licence-api] event: "))
                    .findFirst().orElseThrow(() -> new AssertionError(events)).substring(21)).getAsJsonObject();
            assertEquals("export_complete", event.get("event").getAsString());
            assertEquals(total, event.get("totalFrames").getAsInt());
            // Both finished exports count for this server; the cancelled and the failed one do not.
            String server = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(event.get("serverAddress").getAsString().getBytes())).substring(0, 16);
            JsonObject state = JsonParser.parseString(Files.readString(dir.resolve("config/obtevan/client_state.json")))
                    .getAsJsonObject();
            assertEquals(2, state.getAsJsonObject("pendingByServer").get(server).getAsInt());
        } finally {
            System.setOut(console);
            api.stop(0);
        }
    }

    @Test
    void j15WithoutFfmpegExportDownloadsItAndThenWorks() throws Exception {
        HttpServer api = GameRun.startApi();
        HttpServer site = FFmpegDownloadStandIn.start(0, FFMPEG);
        try {
            String url = "http://127.0.0.1:" + site.getAddress().getPort();
            // Runs the game in a new mount namespace where /dev/null is bind-mounted over
            // /usr/bin/ffmpeg, so the system binary is unusable. The trailing sh becomes $0, and
            // the game command follows as "$@".
            List<String> hidden = List.of("unshare", "-m", "sh", "-c", "mount --bind /dev/null " + FFMPEG + " && exec \"$@\"", "sh");
            Path ok = dir.resolve("ok"), missing = dir.resolve("missing");
            // Both games run at once: one downloads from the site's /ffmpeg.zip, the other from
            // /missing.
            Process okGame = start(ok, api, Map.of("OBTEVAN_FFMPEG_URL", url + "/ffmpeg.zip"), hidden);
            Process missingGame = start(missing, api, Map.of("OBTEVAN_FFMPEG_URL", url + "/missing"), hidden);
            // Reaches the download screen through Export Selected, clicks Download, and dumps the
            // screen two seconds later.
            String[] download = {"click Export Selected", "screen", "click Download", "wait 2000", "tick", "screen"};
            // This game is only typed into here and is finished after the other, so the two run
            // concurrently.
            GameRun.type(missingGame, lines(SESSION, LEAVE, download, new String[] {"click Close", "screen"}));
            String out = GameRun.finish(okGame, ok, lines(SESSION, LEAVE, download, new String[] {"click Done", "screen",
                "click Export Selected", "frame 400", "wait 500", "tick", "screen"}));

            List<String> s = screens(out);
            // Screen dumps for the working game: 0 is the download prompt, 1 follows the download,
            // 2 follows Done, and 3 follows the export.
            assertTrue(s.get(0).contains("[screen] FFmpegDownloadScreen") && s.get(0).contains("\"Download\""), out);
            assertTrue(s.get(1).contains("text: FFmpeg is installed\n"), s.get(1));
            Path installed = ok.resolve("ffmpeg/bin/ffmpeg");
            // The installed file must match /usr/bin/ffmpeg byte for byte and be executable.
            assertArrayEquals(Files.readAllBytes(FFMPEG), Files.readAllBytes(installed));
            assertTrue(Files.isExecutable(installed));
            assertTrue(s.get(2).contains("[screen] HighlightReviewScreen"), "Done returns: " + s.get(2));
            // The logged command line shows the export ran the binary under ffmpeg/bin.
            assertTrue(out.contains("/ffmpeg/bin/ffmpeg, -y, "), "the export runs the downloaded binary: " + out);
            assertTrue(s.get(3).contains("text: Export complete\n"), s.get(3));
            // SESSION alone records only the fight, so only the combat highlight is exported.
            assertEquals(List.of("highlight_01_combat.mp4"), mp4s(ok));

            String failed = GameRun.finish(missingGame, missing);
            List<String> f = screens(failed);
            // Screen 1 shows the failure text with a Close button, and screen 2 is back at
            // HighlightReviewScreen.
            assertTrue(f.get(1).contains("text: Download failed: ") && f.get(1).contains("\"Close\""), failed);
            // A failed download leaves no binary behind.
            assertFalse(Files.exists(missing.resolve("ffmpeg/bin/ffmpeg")));
            assertTrue(f.get(2).contains("[screen] HighlightReviewScreen"), "Close returns: " + f.get(2));
        } finally {
            site.stop(0);
            api.stop(0);
        }
    }
}
