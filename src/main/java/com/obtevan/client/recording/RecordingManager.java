package com.obtevan.client.recording;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtevan.ObteVanConstants;
import com.obtevan.client.ObteVanClient;
import com.obtevan.client.camera.CameraDirector;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.events.AchievementDetector;
import com.obtevan.client.events.BuildDetector;
import com.obtevan.client.events.CombatDetector;
import com.obtevan.client.events.EventStreamLogger;
import com.obtevan.client.events.ExplorationDetector;
import com.obtevan.client.events.PlayerStateDetector;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.format.BrmMetadata;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.highlight.HighlightDetector;
import com.obtevan.client.playback.EntityPositionTracker;
import com.obtevan.client.ui.HighlightReviewScreen;
import com.obtevan.client.ui.RecordCheckboxWidget;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2539;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2672;
import net.minecraft.class_2678;
import net.minecraft.class_2708;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_310;
import net.minecraft.class_3568;
import net.minecraft.class_4282;
import net.minecraft.class_638;

/**
 * Top-level coordinator for the recording pipeline.
 * Manages Recorder lifecycle, LocalPlayerRecorder, and HighlightDetector analysis.
 */
@Environment(EnvType.CLIENT)
public class RecordingManager {

    /**
     * Pretty printing indents the highlights JSON written into the file. One shared Gson is reused
     * by every analysis thread.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final class_310 minecraft;
    /**
     * Null whenever no session is active. isRecording() and stopRecording() depend on that, and a
     * failed start resets it to null.
     */
    private Recorder recorder;
    /**
     * This and eventStreamLogger are created together after the recorder starts and are cleared
     * together in stopRecording. The event hooks treat a null eventStreamLogger as "not
     * recording".
     */
    private LocalPlayerRecorder localPlayerRecorder;
    private EventStreamLogger eventStreamLogger;
    private Path recordingsDir;

    // Last recording analysis results
    private List<Highlight> lastHighlights;
    /**
     * Set by the analysis thread. Null until the first analysis finishes, and an empty list when
     * it found no highlights.
     */
    private List<CameraPath> lastCameraPaths;
    private Path lastRecordingFile;
    /**
     * Captured at stop, before analysis starts, so it always belongs to the most recently stopped
     * recording.
     */
    private long lastDurationMs;

    public RecordingManager(class_310 minecraft) {
        this.minecraft = minecraft;
        this.recordingsDir = minecraft.field_1697.toPath().resolve("obtevan_recordings");
    }

    /**
     * Start recording. Creates a new Recorder and attaches the LocalPlayerRecorder and EventStreamLogger.
     */
    public void startRecording() {
        // Without this guard a second Recorder would overwrite the field while the first kept
        // running.
        if (isRecording()) {
            ObteVanClient.LOGGER.warn("Already recording");
            return;
        }

        try {
            // The snapshot below writes through this recorder, so it must be created and started
            // first.
            recorder = new Recorder(recordingsDir);
            recorder.start();

            // Inject session snapshot if joining mid-session (recording started after
            // connection). Without this, chunk/entity packets predate the capture window.
            if (minecraft.field_1687 != null) {
                injectSessionSnapshot();
            }

            // Created only after the snapshot is queued. If start() throws, these stay null and
            // the event hooks remain no-ops.
            localPlayerRecorder = new LocalPlayerRecorder(recorder);
            eventStreamLogger = new EventStreamLogger(recorder);

            ObteVanClient.LOGGER.info("Recording started");
        } catch (IOException e) {
            ObteVanClient.LOGGER.error("Failed to start recording", e);
            // Keeps isRecording() false after a failed start, so onTick and packet capture stay
            // off.
            recorder = null;
        }
    }

    /**
     * Inject the saved GameJoin + nearby chunks when starting mid-session recording.
     */
    private void injectSessionSnapshot() {
        // RecordingManagerHolder saves this for every PLAY login, even when not recording. Without
        // it nothing else is injected: no position and no chunks.
        class_2678 loginPacket = RecordingManagerHolder.getSavedLoginPacket();
        if (loginPacket == null) {
            ObteVanClient.LOGGER.warn("No saved GameJoin packet \u2014 export may fail for this recording");
            return;
        }

        // Written first so the recording opens with the login packet, ahead of the position and
        // chunk packets.
        recorder.writePacketAsync(loginPacket, class_2539.field_20591);

        // Write current player position so camera doesn't snap to origin
        class_638 level = minecraft.field_1687;
        // If the player is missing, the recording carries only the login packet.
        if (level == null || minecraft.field_1724 == null) return;

        class_1923 playerChunk = minecraft.field_1724.method_31476();
        recorder.writePacketAsync(
                new class_4282(playerChunk.field_9181, playerChunk.field_9180),
                class_2539.field_20591);

        // Synthesize initial position sync so the replay player starts at the right spot.
        recorder.writePacketAsync(
                new class_2708(
                        minecraft.field_1724.method_23317(), minecraft.field_1724.method_23318(), minecraft.field_1724.method_23321(),
                        minecraft.field_1724.method_36454(), minecraft.field_1724.method_36455(),
                        Set.of(), 0),
                class_2539.field_20591);

        // Snapshot loaded chunks near the player. Without these, the replay player
        // starts at the camera position but can't see any terrain until forward
        // playback delivers chunks through the packet stream.
        class_3568 lightEngine = level.method_22336();
        // Capped at 12, so the loop below does at most 25 × 25 = 625 chunk lookups. A setting of 8
        // gives 17 × 17 = 289.
        int radius = Math.min(minecraft.field_1690.method_38521(), 12);
        // If method_32890() returns 24, the mask gets bits 0–25 set. The same mask is passed for
        // both mask arguments.
        int sectionCount = level.method_32890() + 2;
        BitSet fullMask = new BitSet(sectionCount);
        fullMask.set(0, sectionCount);

        int chunksInjected = 0;
        // The square is centred on the player's chunk, with dx in the outer loop and dz in the
        // inner one.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int chunkX = playerChunk.field_9181 + dx;
                int chunkZ = playerChunk.field_9180 + dz;
                class_2818 chunk =
                        level.method_2935().method_2857(chunkX, chunkZ, class_2806.field_12803, false);
                // Null lookups are skipped and not counted in chunksInjected.
                if (chunk == null) continue;

                // A per-chunk try means one failing chunk only loses itself, logged at debug
                // level. The rest of the square is still written.
                try {
                    class_2672 packet = new class_2672(
                            chunk, lightEngine, fullMask, fullMask);
                    recorder.writePacketAsync(packet, class_2539.field_20591);
                    chunksInjected++;
                } catch (Exception e) {
                    ObteVanClient.LOGGER.debug("Failed to snapshot chunk ({}, {}): {}",
                            chunkX, chunkZ, e.getMessage());
                }
            }
        }
        ObteVanClient.LOGGER.info("Mid-session snapshot: injected GameJoin + position + {} chunks (radius {})",
                chunksInjected, radius);
    }

    /**
     * Stop recording, save file, and run highlight detection.
     */
    public void stopRecording() {
        // Not recording makes this a no-op, so toggle and disconnect can both call it safely.
        if (!isRecording()) return;

        // Duration and file are taken from the recorder before it is stopped and nulled. Analysis
        // gets them as arguments and never touches the recorder field.
        lastDurationMs = recorder.getDurationMs();
        Path recordingFile = recorder.getCurrentFile();

        recorder.stop();
        ObteVanClient.LOGGER.info("Recording stopped ({}ms)", lastDurationMs);

        // Set even if the later analysis fails.
        lastRecordingFile = recordingFile;

        // Run analysis on a background thread
        analyzeRecordingAsync(recordingFile, lastDurationMs);

        // Cleared after the analysis thread is launched. From here isRecording() is false and
        // every notify hook returns early.
        recorder = null;
        localPlayerRecorder = null;
        eventStreamLogger = null;
    }

    /**
     * Toggle recording on/off.
     */
    public void toggleRecording() {
        if (isRecording()) {
            stopRecording();
            if (minecraft.field_1705 != null) {
                minecraft.field_1705.method_1743().method_1812(class_2561.method_43470("[ObteVan] Recording stopped"));
            }
        } else {
            startRecording();
            if (minecraft.field_1705 != null) {
                minecraft.field_1705.method_1743().method_1812(class_2561.method_43470("[ObteVan] Recording started"));
            }
        }
    }

    /**
     * Whether a recording session is currently active.
     */
    public boolean isRecording() {
        // A non-null recorder is not enough; the recorder's own flag must also be set.
        return recorder != null && recorder.isRecording();
    }

    /**
     * Called each game tick. Drives LocalPlayerRecorder and EventStreamLogger sampling.
     */
    public void onTick() {
        if (!isRecording()) return;

        // The recorder ticks even with no player. The two samplers need minecraft.field_1724 and
        // skip ticks without it.
        recorder.onTick();
        if (minecraft.field_1724 != null) {
            localPlayerRecorder.onTick(minecraft);
            eventStreamLogger.onTick(minecraft);
        }
    }

    /**
     * Called for every received packet.
     * Writes to recording if active. Login packet capture is in RecordingManagerHolder.
     */
    public void onPacketReceived(class_2596<?> packet, class_2539 protocol) {
        // Packets outside a session are dropped here. The holder has already saved any PLAY login
        // packet before calling this.
        if (!isRecording() || recorder == null) return;
        recorder.writePacketAsync(packet, protocol);
    }

    /**
     * Called on disconnect.
     * Stops recording, or opens the review screen for existing highlights.
     */
    public void onDisconnect() {
        // A null or empty lastHighlights opens nothing on disconnect.
        if (isRecording()) {
            stopRecording();
            // Review screen will be opened by analyzeRecordingAsync when analysis completes
        } else if (lastHighlights != null && !lastHighlights.isEmpty()) {
            // Delay 500ms to let disconnect screen settle, then run on main thread
            scheduleReviewScreen();
        }
    }

    /**
     * The daemon thread does not keep the process alive. The screen is opened through
     * minecraft.execute so it changes on the client thread, and lastHighlights is read when that
     * task runs, not when it is scheduled.
     */
    private void scheduleReviewScreen() {
        // Use a daemon thread to delay, then execute on the Minecraft thread
        Thread opener = new Thread(() -> {
            try { Thread.sleep(500); } catch (InterruptedException ignored) {}
            minecraft.execute(() -> {
                ObteVanClient.LOGGER.info("{} highlights ready \u2014 opening review screen", lastHighlights.size());
                minecraft.method_1507(new HighlightReviewScreen(
                        lastHighlights, lastCameraPaths, lastDurationMs));
            });
        }, "ObteVan-ReviewOpener");
        opener.setDaemon(true);
        opener.start();
    }

    /**
     * Called when joining a server — auto-start recording if enabled.
     */
    public void onJoinServer() {
        // The holder can also auto-start on a protocol switch. startRecording's own guard turns a
        // second start into a warning.
        if (RecordCheckboxWidget.isRecordingEnabled()) {
            startRecording();
        }
    }

    // --- Event stream hooks ---

    /**
     * Called when a block is placed.
     */
    public void notifyBlockPlaced(class_310 client, class_2338 pos, String blockType) {
        // Each hook reaches only detectors of one type, and only while a logger exists.
        if (eventStreamLogger == null) return;
        for (EventStreamLogger.EventDetector detector : getDetectors()) {
            if (detector instanceof BuildDetector bd) bd.onBlockPlaced(client, pos, blockType);
        }
    }

    /**
     * Called when a block is broken.
     */
    public void notifyBlockBroken(class_310 client, class_2338 pos, String blockType) {
        if (eventStreamLogger == null) return;
        for (EventStreamLogger.EventDetector detector : getDetectors()) {
            if (detector instanceof BuildDetector bd) bd.onBlockBroken(client, pos, blockType);
        }
    }

    /**
     * Called when an advancement is earned.
     */
    public void notifyAdvancement(class_310 client, String advancementId, String displayName) {
        if (eventStreamLogger == null) return;
        for (EventStreamLogger.EventDetector detector : getDetectors()) {
            if (detector instanceof AchievementDetector ad) ad.onAdvancement(client, advancementId, displayName);
        }
    }

    /**
     * Called when the player changes dimension.
     */
    public void notifyDimensionChange(class_310 client, String fromDimension, String toDimension) {
        if (eventStreamLogger == null) return;
        for (EventStreamLogger.EventDetector detector : getDetectors()) {
            if (detector instanceof ExplorationDetector ed) ed.onDimensionChange(client, fromDimension, toDimension);
        }
    }

    /**
     * Called when the player dies.
     */
    public void notifyPlayerDeath(class_310 client, String deathMessage) {
        if (eventStreamLogger == null) return;
        for (EventStreamLogger.EventDetector detector : getDetectors()) {
            if (detector instanceof PlayerStateDetector psd) psd.onPlayerDeath(client, deathMessage);
        }
    }

    /**
     * Called when the player kills an entity.
     */
    public void notifyEntityKilled(class_310 client, String targetType, String weapon) {
        if (eventStreamLogger == null) return;
        for (EventStreamLogger.EventDetector detector : getDetectors()) {
            if (detector instanceof CombatDetector cd) cd.onEntityKilled(client, targetType, weapon);
        }
    }

    /**
     * An empty list keeps the hook loops harmless when no session is active.
     */
    private List<EventStreamLogger.EventDetector> getDetectors() {
        if (eventStreamLogger == null) return List.of();
        return eventStreamLogger.getDetectors();
    }

    // --- Pipeline ---

    private void analyzeRecordingAsync(Path recordingFile, long durationMs) {
        // Any exception is only logged. lastHighlights and lastCameraPaths then keep whatever they
        // held before.
        Thread analysisThread = new Thread(() -> {
            try {
                ObteVanClient.LOGGER.info("Analyzing recording: {}", recordingFile.getFileName());

                // Read events from the .brm file
                String eventsNdjson = BrmFile.readEvents(recordingFile);

                // Run highlight detection
                HighlightDetector detector = new HighlightDetector();
                List<Highlight> highlights = detector.detect(eventsNdjson);

                ObteVanClient.LOGGER.info("Detected {} highlights", highlights.size());

                // With no highlights, no camera paths are generated and nothing is appended to the
                // .brm file.
                if (highlights.isEmpty()) {
                    // No highlights detected — notify in chat if still connected, otherwise open an empty review screen.
                    lastHighlights = List.of();
                    lastCameraPaths = List.of();
                    ObteVanClient.LOGGER.info("No highlights detected in recording");
                    minecraft.execute(() -> {
                        // A non-null connection and level mean the player is still in game, so
                        // only a chat line is shown. Otherwise an empty review screen opens.
                        if (minecraft.method_1562() != null && minecraft.field_1687 != null) {
                            if (minecraft.field_1705 != null) {
                                minecraft.field_1705.method_1743().method_1812(
                                        class_2561.method_43470("[ObteVan] No highlights detected in recording"));
                            }
                        } else {
                            minecraft.method_1507(new HighlightReviewScreen(
                                    List.of(), List.of(), durationMs));
                        }
                    });
                    return;
                }

                // Run camera director
                CameraDirector director = new CameraDirector();
                EntityPositionTracker tracker = new EntityPositionTracker();
                List<CameraPath> cameraPaths = director.generatePaths(highlights, tracker);

                // Build sections JSON for re-save
                String highlightsJson = GSON.toJson(highlights);
                String camerasJson = serializeCameraPaths(cameraPaths);

                BrmMetadata metadata = new BrmMetadata();
                metadata.modVersion = ObteVanConstants.MOD_VERSION;
                metadata.duration = durationMs;
                // Analysis time in ISO-8601 UTC, not the recording start time.
                metadata.date = Instant.now().toString();
                metadata.highlightCount = highlights.size();

                // Append sections to the same .brm file
                BrmFile.writePostSessionData(recordingFile, highlightsJson, camerasJson, metadata);

                // Store results but DON'T open the review screen yet.
                // Wait for the player to disconnect (onDisconnect callback).
                lastHighlights = highlights;
                lastCameraPaths = cameraPaths;

                // If the player already disconnected before analysis finished,
                // open the review screen now. Otherwise wait for disconnect event.
                // Check connection and level under minecraft.execute() for thread safety.
                minecraft.execute(() -> {
                    if (minecraft.method_1562() != null && minecraft.field_1687 != null) {
                        // Still connected — defer until disconnect. Notify the player.
                        if (minecraft.field_1705 != null) {
                            minecraft.field_1705.method_1743().method_1812(
                                    class_2561.method_43470("[ObteVan] " + lastHighlights.size()
                                    + " highlights ready \u2014 disconnect from the server to review"));
                        }
                    } else {
                        // Disconnected already — open review screen immediately
                        ObteVanClient.LOGGER.info("{} highlights ready \u2014 opening review screen", lastHighlights.size());
                        minecraft.method_1507(new HighlightReviewScreen(
                                lastHighlights, lastCameraPaths, durationMs));
                    }
                });

            } catch (Exception e) {
                ObteVanClient.LOGGER.error("Failed to analyze recording", e);
            }
        }, "ObteVan-Analysis");
        // As a daemon, it does not hold the process open, and an exit during analysis ends it.
        analysisThread.setDaemon(true);
        analysisThread.start();
    }

    /**
     * Produces {"version":1,"cameras":[...]}; an empty list gives {"version":1,"cameras":[]}.
     * highlightId and shotType are written inside quotes exactly as returned.
     */
    private String serializeCameraPaths(List<CameraPath> paths) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"version\":1,\"cameras\":[");
        for (int i = 0; i < paths.size(); i++) {
            // A comma goes before every element except the first, so there is no trailing comma.
            if (i > 0) sb.append(",");
            CameraPath p = paths.get(i);
            sb.append("{\"highlightId\":\"").append(p.getHighlightId()).append("\"");
            sb.append(",\"shotType\":\"").append(p.getShotType()).append("\"");
            sb.append(",\"subjectEntityId\":").append(p.getSubjectEntityId());
            sb.append(",\"startTime\":").append(p.getStartTime());
            sb.append(",\"endTime\":").append(p.getEndTime());
            sb.append(",\"keyframes\":[");
            var keyframes = p.getKeyframes();
            for (int j = 0; j < keyframes.size(); j++) {
                if (j > 0) sb.append(",");
                var kf = keyframes.get(j);
                // Locale.ROOT keeps '.' as the decimal separator whatever the system locale, so
                // 1.5 is never written as "1,5". t keeps 4 decimals and the rest keep 2, so x =
                // 12.3456 becomes 12.35.
                sb.append(String.format(Locale.ROOT, "{\"t\":%.4f,\"x\":%.2f,\"y\":%.2f,\"z\":%.2f,\"yaw\":%.2f,\"pitch\":%.2f,\"roll\":%.2f}",
                        kf.t(), kf.x(), kf.y(), kf.z(), kf.yaw(), kf.pitch(), kf.roll()));
            }
            sb.append("]");
            sb.append(",\"compositionScore\":").append(String.format(Locale.ROOT, "%.2f", p.getCompositionScore()));
            sb.append("}");
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Get the highlights from the last analysis.
     */
    public List<Highlight> getLastHighlights() {
        return lastHighlights;
    }

    /**
     * Get camera paths from the last analysis.
     */
    public List<CameraPath> getLastCameraPaths() {
        return lastCameraPaths;
    }

    /**
     * Get the duration of the last recording in ms.
     */
    public long getLastDurationMs() {
        return lastDurationMs;
    }

    /**
     * Get the file path of the last recording.
     */
    public Path getLastRecordingFile() {
        return lastRecordingFile;
    }

    /**
     * Get the current recorder (null if not recording).
     */
    public Recorder getRecorder() {
        return recorder;
    }

    /**
     * Get the recordings directory.
     */
    public Path getRecordingsDir() {
        return recordingsDir;
    }
}
