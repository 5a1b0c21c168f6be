package com.obtevan.client.render;

import com.mojang.authlib.GameProfile;
import com.obtevan.client.ObteVanClientState;
import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.mixin.playback.ClientPacketListenerInfoAccessor;
import com.obtevan.client.playback.CameraEntity;
import com.obtevan.client.playback.EntityPositionTracker;
import com.obtevan.client.playback.ReplayDeltaTracker;
import com.obtevan.client.playback.ReplayHandler;
import com.obtevan.client.playback.ReplayTimer;
import com.obtevan.client.recording.RecordingManagerHolder;
import com.obtevan.client.ui.RenderProgressScreen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8685;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central orchestrator for the rendering system. Manages the lifecycle of exporting
 * highlights to MP4 by driving replay playback and capture through Minecraft's
 * render loop.
 *
 * <h3>Flow</h3>
 * <ol>
 *   <li>{@link #start} initializes state and sets the first highlight</li>
 *   <li>On each render tick ({@link #onRenderTick}):
 *     <ul>
 *       <li>{@code STARTING}: sets up replay handler + timer, transitions to LOADING_REPLAY</li>
 *       <li>{@code LOADING_REPLAY}: sends replay packets in batches until the highlight start, transitions to RENDERING</li>
 *       <li>{@code RENDERING}: {@link #prepareFrame} positions player and camera, {@link #captureWorldFrame} captures</li>
 *       <li>{@code FINISHING_HIGHLIGHT}: closes the writer, moves to next or completes</li>
 *     </ul>
 *   </li>
 * </ol>
 *
 * <h3>State machine</h3>
 * IDLE → STARTING → LOADING_REPLAY → RENDERING → FINISHING_HIGHLIGHT → (NEXT_HIGHLIGHT → RENDERING) or COMPLETE
 */
@Environment(EnvType.CLIENT)
public class RenderCoordinator {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Render");

    // Singleton
    private static RenderCoordinator instance;

    public static RenderCoordinator getInstance() {
        if (instance == null) {
            instance = new RenderCoordinator();
        }
        return instance;
    }

    @Environment(EnvType.CLIENT)
    public enum State {
        IDLE,
        STARTING,
        LOADING_REPLAY,   // Replay packets are being sent up to the highlight start
        RENDERING,
        FINISHING_HIGHLIGHT,
        NEXT_HIGHLIGHT,
        COMPLETE,
        ERROR,
        CANCELLED
    }

    private State state = State.IDLE;

    // Export data
    private List<Highlight> highlights;
    private List<CameraPath> cameraPaths;
    private RenderSettings settings;

    // UI
    private RenderProgressScreen progressScreen;
    private Path brmPath;  // null if manual export (no .brm)

    // Replay state
    private RenderPipeline pipeline;
    private ReplayHandler replayHandler;
    private ReplayTimer replayTimer;
    private ReplayDeltaTracker replayDeltaTracker;

    // Per-highlight state
    private CameraPath currentCameraPath;
    private int highlightStartTimeMs;
    private int highlightEndTimeMs;
    private int loadingTargetMs;  // how far ahead we're loading packets
    private int highlightIndex;
    private int frameIndex;
    private int totalFramesForHighlight;

    // Global progress
    private int globalFrameIndex;
    private int globalTotalFrames;

    private boolean worldRenderMode = false;

    // Cancel signal
    private volatile boolean cancelRequested;

    // Camera height smoothing — the camera follows the player's Y with a slow lerp.
    private double smoothedCameraY = 0.0;
    private boolean smoothedCameraYInitialized = false;

    private boolean insideOnRenderTick = false;
    private boolean insidePrepareFrame = false; // re-entrancy guard for prepareFrame
    private boolean frameCapturedThisTick = false;   // set by captureWorldFrame, consumed by handleRendering
    private boolean lastFrameSkipped = false;        // capture was skipped while waiting for chunks

    // Warmup frames — render without capturing after replay loads, to let
    // async systems (player skin, chunk rebuilds) finish.
    private int warmupFramesRemaining = 0;

    /**
     * This is the packet count sent per tick while seeking to a highlight start.
     */
    private static final int REPLAY_BATCH_SIZE = 200;
    /**
     * 30 frames is half a second at 60 fps.
     */
    private static final int WARMUP_FRAME_COUNT = 30;
    private static final boolean ENABLE_FRAME_TELEMETRY = false;
    private static final double CAMERA_Y_SMOOTHING = 0.02;

    private RenderCoordinator() {
        // Singleton — use getInstance()
    }

    // ======== Public API ========

    /**
     * Starts the export process for the given highlights.
     *
     * @param highlights list of highlights to render
     * @param cameraPaths generated camera paths, matched to highlights by id
     * @param settings FFmpeg and output settings
     * @param progressScreen UI to update during export
     * @param brmPath path to .brm recording file (null for manual export — skips replay)
     */
    public void start(List<Highlight> highlights, List<CameraPath> cameraPaths,
                       RenderSettings settings, RenderProgressScreen progressScreen, Path brmPath) {
        // Only one export runs at a time. A start in any other state, including COMPLETE or ERROR
        // before dispose, is ignored.
        if (state != State.IDLE) {
            LOGGER.warn("Cannot start export \u2014 already in state {}", state);
            return;
        }

        if (!FFmpegFinder.isAvailable()) {
            LOGGER.error("FFmpeg not found \u2014 cannot export");
            progressScreen.setError("FFmpeg not found. Install FFmpeg or place it in <minecraft>/ffmpeg/bin/");
            return;
        }

        // Ensure output directory exists
        File outputDir = settings.outputDir();
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                LOGGER.error("Failed to create output directory: {}", outputDir);
                progressScreen.setError("Failed to create output directory: " + outputDir);
                return;
            }
        }

        this.highlights = highlights;
        this.cameraPaths = cameraPaths;
        this.settings = settings;
        this.progressScreen = progressScreen;
        this.brmPath = brmPath;

        this.highlightIndex = 0;
        this.frameIndex = 0;
        this.globalFrameIndex = 0;
        this.cancelRequested = false;
        this.worldRenderMode = false;

        // Pre-calculate global total frames
        this.globalTotalFrames = 0;
        for (Highlight h : highlights) {
            int durationMs = h.durationMs();
            // Frames are truncated and clamped to at least one. For example, 2500 ms at 60 fps
            // gives 150 frames, 1010 ms at 30 fps gives 30, and 10 ms at 30 fps gives 1.
            // handleLoadingReplay and handleNextHighlight use the same formula, so the totals stay
            // in step with the frames actually rendered.
            int frames = Math.max(1, (int)(durationMs / 1000.0 * settings.fps()));
            globalTotalFrames += frames;
        }

        LOGGER.info("Starting export: {} highlights, {} total frames, brm: {}, output: {}",
            highlights.size(), globalTotalFrames, brmPath != null ? brmPath.getFileName() : "none", outputDir);

        // STARTING is set last, so every early return above leaves the state IDLE and start can be
        // called again.
        state = State.STARTING;
    }

    /**
     * Called on each render tick. Handles state transitions and pipeline lifecycle.
     */
    public void onRenderTick() {
        if (state == State.IDLE) return;

        // Re-entrancy guards: packet dispatch inside prepareFrame or a handler
        // must not drive the state machine again.
        if (insidePrepareFrame) return;

        if (insideOnRenderTick) return;
        // This guard stops a handler that dispatches packets or screens from running the state
        // machine a second time within the same tick.
        insideOnRenderTick = true;
        try {

        // Handle cancel
        if (cancelRequested) {
            handleCancel();
            return;
        }

        // State machine
        switch (state) {
            case STARTING -> handleStarting();
            case LOADING_REPLAY -> handleLoadingReplay();
            case RENDERING -> handleRendering();
            case FINISHING_HIGHLIGHT -> handleFinishingHighlight();
            case NEXT_HIGHLIGHT -> handleNextHighlight();
            case CANCELLED -> {
                cleanup();
                state = State.IDLE;
            }
            default -> { /* COMPLETE, ERROR — wait for dispose() */ }
        }
        } catch (Throwable t) {
            LOGGER.error("Export error: {}", t.getMessage(), t);
            try {
                handleError(t.getMessage());
            } catch (Throwable t2) {
                // If handleError itself crashes, don't propagate — that would kill
                // the Minecraft render loop entirely.
                LOGGER.error("Failed to handle export error: {}", t2.getMessage());
                // If error handling itself fails, the coordinator drops straight to IDLE so a new
                // export can start.
                state = State.IDLE;
                worldRenderMode = false;
                try { cleanupReplayWorld(); } catch (Throwable ignored) {}
            }
        } finally {
            // Cleared in finally so an exception cannot leave every later tick ignored.
            insideOnRenderTick = false;
        }
    }

    /**
     * Called once per frame before the world is rendered. Advances the replay,
     * positions the player from the tracker and places the camera.
     */
    public void prepareFrame() {
        if (state != State.RENDERING) return;

        // Re-entrancy guard: sendPacketsTill() can lead back here.
        if (insidePrepareFrame) return;
        insidePrepareFrame = true;

        try {

        class_310 mc = class_310.method_1551();

        // Save render state for restoration after frame capture
        savedHideGui = mc.field_1690.field_1842;
        savedCameraType = mc.field_1690.method_31044();
        mc.field_1690.field_1842 = true;
        mc.field_1690.method_31043(class_5498.field_26664);
        renderStateModified = true;

        if (mc.field_1729.method_1613()) {
            mc.field_1729.method_1610();
        }

        // Advance replay by one frame; after a skipped capture the timer stays where it is.
        if (replayHandler != null && replayTimer != null) {
            // After a capture was skipped to wait for chunks, and during warm-up, the timer is not
            // advanced, so the next capture shows the highlight's own replay moment and the frame
            // index is unchanged. Only the tick-advanced flag is cleared, which keeps the
            // tick-gated player update below from running again for a frame that was never
            // captured.
            if (lastFrameSkipped || warmupFramesRemaining > 0) {
                lastFrameSkipped = false;
                replayTimer.clearTickAdvanced();
            } else {
                replayTimer.advanceFrame();
            }

            // Replay time is absolute: the highlight start plus the timer's elapsed time. For
            // example, a start of 12000 ms with 500 ms elapsed gives 12500 ms.
            int replayTimeMs = highlightStartTimeMs + replayTimer.getReplayTimeMs();

            // Save player state before sendPacketsTill and restore it afterwards, so
            // positions delivered by packets don't overwrite the tracker-driven state below.
            boolean playerExists = mc.field_1724 != null;
            double prevX = playerExists ? mc.field_1724.method_23317() : 0;
            double prevY = playerExists ? mc.field_1724.method_23318() : 0;
            double prevZ = playerExists ? mc.field_1724.method_23321() : 0;
            double prevXo = playerExists ? mc.field_1724.field_6014 : 0;
            double prevYo = playerExists ? mc.field_1724.field_6036 : 0;
            double prevZo = playerExists ? mc.field_1724.field_5969 : 0;
            double prevXOld = playerExists ? mc.field_1724.field_6038 : 0;
            double prevYOld = playerExists ? mc.field_1724.field_5971 : 0;
            double prevZOld = playerExists ? mc.field_1724.field_5989 : 0;
            float prevYRot = playerExists ? mc.field_1724.method_36454() : 0;
            float prevXRot = playerExists ? mc.field_1724.method_36455() : 0;
            float prevYRotO = playerExists ? mc.field_1724.field_5982 : 0;
            float prevXRotO = playerExists ? mc.field_1724.field_6004 : 0;
            float prevYBodyRot = playerExists ? mc.field_1724.field_6283 : 0;
            float prevYBodyRotO = playerExists ? mc.field_1724.field_6220 : 0;
            float prevYHeadRot = playerExists ? mc.field_1724.field_6241 : 0;
            float prevYHeadRotO = playerExists ? mc.field_1724.field_6259 : 0;

            // Packets sent here can move the player and can lead back into this method or into
            // onRenderTick, which is why the insidePrepareFrame guard is set before this call and
            // the player fields are saved around it.
            replayHandler.getReplaySender().sendPacketsTill(replayTimeMs);

            // Restore player state from before sendPacketsTill.
            if (playerExists && mc.field_1724 != null) {
                mc.field_1724.field_6014 = prevXo;
                mc.field_1724.field_6036 = prevYo;
                mc.field_1724.field_5969 = prevZo;
                mc.field_1724.field_6038 = prevXOld;
                mc.field_1724.field_5971 = prevYOld;
                mc.field_1724.field_5989 = prevZOld;
                mc.field_1724.method_5814(prevX, prevY, prevZ);
                mc.field_1724.field_5982 = prevYRotO;
                mc.field_1724.method_36456(prevYRot);
                mc.field_1724.field_6004 = prevXRotO;
                mc.field_1724.method_36457(prevXRot);
                mc.field_1724.field_6220 = prevYBodyRotO;
                mc.field_1724.method_5636(prevYBodyRot);
                mc.field_1724.field_6259 = prevYHeadRotO;
                mc.field_1724.field_6241 = prevYHeadRot;
            }

            // The tracker-driven update runs once per replay game tick, not once per frame. At a
            // high frame rate most frames only reposition the camera.
            if (mc.field_1724 != null && replayTimer.didTickAdvance()) {
                mc.field_1724.field_6012++;

                var tracker = replayHandler.getPositionTracker();
                // The -1 id must match the lookup used for the camera anchor below, or the player
                // and camera would follow different entries.
                var replayPos = tracker.getEntityPosition(-1, replayTimeMs);
                if (replayPos != null) {
                    // On the first tick after a highlight starts, previous and current values are
                    // set equal. Otherwise the player would be interpolated from the state
                    // restored above, which may be far away after a seek.
                    if (!playerPositionInitialized) {
                        // First tick — teleport to snap position (no interpolation)
                        mc.field_1724.field_6014 = mc.field_1724.field_6038 = replayPos.x();
                        mc.field_1724.field_6036 = mc.field_1724.field_5971 = replayPos.y();
                        mc.field_1724.field_5969 = mc.field_1724.field_5989 = replayPos.z();
                        mc.field_1724.method_5814(replayPos.x(), replayPos.y(), replayPos.z());
                        mc.field_1724.field_5982 = replayPos.yaw();
                        mc.field_1724.method_36456(replayPos.yaw());
                        mc.field_1724.field_6004 = replayPos.pitch();
                        mc.field_1724.method_36457(replayPos.pitch());
                        mc.field_1724.field_6220 = replayPos.yBodyRot();
                        mc.field_1724.method_5636(replayPos.yBodyRot());
                        playerPositionInitialized = true;
                        // Seed the tracker fields so the next tick interpolates from here.
                        prevTrackerX = replayPos.x();
                        prevTrackerY = replayPos.y();
                        prevTrackerZ = replayPos.z();
                        prevTrackerYaw = replayPos.yaw();
                        prevTrackerPitch = replayPos.pitch();
                        prevTrackerYBodyRot = replayPos.yBodyRot();
                        prevTrackerInitialized = true;
                    } else {
                        // Previous tick's tracker position becomes the interpolation
                        // start, the current tracker position the target.
                        mc.field_1724.field_6014 = prevTrackerX;
                        mc.field_1724.field_6036 = prevTrackerY;
                        mc.field_1724.field_5969 = prevTrackerZ;
                        mc.field_1724.field_6038 = prevTrackerX;
                        mc.field_1724.field_5971 = prevTrackerY;
                        mc.field_1724.field_5989 = prevTrackerZ;
                        mc.field_1724.method_5814(replayPos.x(), replayPos.y(), replayPos.z());

                        // Same pattern for rotations: previous values from the tracker,
                        // current values from this tick's position.
                        mc.field_1724.field_5982 = prevTrackerYaw;
                        mc.field_1724.method_36456(replayPos.yaw());
                        mc.field_1724.field_6004 = prevTrackerPitch;
                        mc.field_1724.method_36457(replayPos.pitch());
                        mc.field_1724.field_6220 = prevTrackerYBodyRot;
                        mc.field_1724.method_5636(replayPos.yBodyRot());
                    }
                    // This runs after both branches, so the next tick interpolates from this
                    // tick's tracker position.
                    prevTrackerX = replayPos.x();
                    prevTrackerY = replayPos.y();
                    prevTrackerZ = replayPos.z();
                    prevTrackerYaw = replayPos.yaw();
                    prevTrackerPitch = replayPos.pitch();
                    prevTrackerYBodyRot = replayPos.yBodyRot();

                    // Advance the hand swing animation (6 ticks per swing).
                    mc.field_1724.field_6229 = mc.field_1724.field_6251;
                    if (mc.field_1724.field_6252) {
                        mc.field_1724.field_6279++;
                        final int handSwingDuration = 6;
                        if (mc.field_1724.field_6279 >= handSwingDuration) {
                            mc.field_1724.field_6279 = 0;
                            mc.field_1724.field_6252 = false;
                        }
                    } else {
                        mc.field_1724.field_6279 = 0;
                    }
                    mc.field_1724.field_6251 = mc.field_1724.field_6279 / 6.0f;

                    // Animate player movement for natural-looking limb swing
                    if (!prevTickInitialized) {
                        prevTickX = replayPos.x();
                        prevTickZ = replayPos.z();
                        prevTickInitialized = true;
                    } else {
                        double dx = replayPos.x() - prevTickX;
                        double dz = replayPos.z() - prevTickZ;
                        float distance = (float) Math.sqrt(dx * dx + dz * dz);
                        // The horizontal distance moved in one tick is scaled by 4 and capped at
                        // 1. For example, 0.1 blocks gives 0.4, and anything from 0.25 blocks up
                        // gives 1.0.
                        float targetSpeed = Math.min(distance * 4.0f, 1.0f);
                        mc.field_1724.field_42108.method_48568(targetSpeed, 0.4f);
                        prevTickX = replayPos.x();
                        prevTickZ = replayPos.z();
                    }

                    // The old head yaw becomes the previous value before the new one is written,
                    // so the head interpolates over the tick.
                    mc.field_1724.field_6259 = mc.field_1724.field_6241;
                    mc.field_1724.field_6241 = replayPos.yaw();
                }
            }
        }

        // Player render position used to anchor the camera
        double playerRenderX = 0;
        double playerRenderY = 0;
        double playerRenderZ = 0;
        if (mc.field_1724 != null && replayTimer != null) {
            // Prefer the tracker position for the current replay time.
            EntityPositionTracker.Location camTrackPos = null;
            if (replayHandler != null) {
                int camReplayTimeMs = highlightStartTimeMs + replayTimer.getReplayTimeMs();
                camTrackPos = replayHandler.getPositionTracker().getEntityPosition(-1, camReplayTimeMs);
            }
            // The tracker position is preferred because the entity fields were just reset to their
            // pre-packet values. Interpolating the entity is only the fallback when the tracker
            // has no entry.
            if (camTrackPos != null) {
                playerRenderX = camTrackPos.x();
                playerRenderY = camTrackPos.y();
                playerRenderZ = camTrackPos.z();
            } else {
                // Fallback: interpolate the entity's previous and current position.
                float pt = replayTimer.getPartialTick();
                playerRenderX = class_3532.method_16436(pt, mc.field_1724.field_6014, mc.field_1724.method_23317());
                playerRenderY = class_3532.method_16436(pt, mc.field_1724.field_6036, mc.field_1724.method_23318());
                playerRenderZ = class_3532.method_16436(pt, mc.field_1724.field_5969, mc.field_1724.method_23321());
            }
        }

        // Smooth the camera's vertical anchor so jumps and steps don't jolt the view.
        if (!smoothedCameraYInitialized) {
            smoothedCameraY = playerRenderY;
            smoothedCameraYInitialized = true;
        } else {
            // This is an exponential lerp applied per frame, not per unit of time. After a 1-block
            // step the anchor moves 0.02 on the first frame, and the remaining gap shrinks by 0.98
            // each frame, halving after about 34 frames. At 30 fps that settles twice as slowly in
            // seconds as at 60 fps.
            smoothedCameraY += CAMERA_Y_SMOOTHING * (playerRenderY - smoothedCameraY);
        }

        // Position camera relative to player — offset from authored subject position.
        if (currentCameraPath != null) {
            // t runs from 0 on the first frame to 1 on the last. For example, with 150 frames,
            // frame 0 gives 0 and frame 149 gives 1. A single-frame highlight samples the path
            // midpoint.
            float t = totalFramesForHighlight > 1
                ? (float) frameIndex / (totalFramesForHighlight - 1)
                : 0.5f;
            CameraKeyframe keyframe = currentCameraPath.interpolate(t);
            if (keyframe != null && replayHandler != null) {
                CameraEntity camera = replayHandler.getCamera();
                if (camera != null) {
                    double camX, camY, camZ;
                    if (mc.field_1724 != null) {
                        // Keyframes are applied as offsets from the highlight's subject position,
                        // so the authored framing follows the player wherever the replay puts it.
                        // Y uses the smoothed anchor rather than the raw render Y.
                        Highlight h = highlights.get(highlightIndex);
                        double offsetX = keyframe.x() - h.subjectX();
                        double offsetY = keyframe.y() - h.subjectY();
                        double offsetZ = keyframe.z() - h.subjectZ();

                        camX = playerRenderX + offsetX;
                        camY = smoothedCameraY + offsetY;
                        camZ = playerRenderZ + offsetZ;
                    } else {
                        camX = keyframe.x();
                        camY = keyframe.y();
                        camZ = keyframe.z();
                    }

                    camera.setCameraPosition(camX, camY, camZ);

                    // Rotation: look at the player's eye height when a player exists,
                    // otherwise use the keyframe's rotation.
                    if (mc.field_1724 != null) {
                        double dx = playerRenderX - camX;
                        // 1.62 is added to aim at eye height. It uses the smoothed Y, so pitch
                        // doesn't jump when the player steps.
                        double dy = smoothedCameraY + 1.62 - camY;
                        double dz = playerRenderZ - camZ;
                        // Subtracting 90 degrees turns the atan2 angle into yaw. A player straight
                        // along +Z from the camera (dx 0, dz 1) gives atan2 = 90, so yaw is 0.
                        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                        float dist = (float) Math.sqrt(dx * dx + dz * dz);
                        // Pitch is negated, so a target above the camera (dy > 0) gives a negative
                        // pitch.
                        float pitch = (float) -Math.toDegrees(Math.atan2(dy, dist));
                        camera.setCameraRotation(yaw, pitch, keyframe.roll());
                    } else {
                        camera.setCameraRotation(keyframe.yaw(), keyframe.pitch(), keyframe.roll());
                    }

                    mc.field_1719 = camera;
                }
            }
        }

        } finally {
            insidePrepareFrame = false;
        }
    }

    // Saved render state for restoration after frame capture
    private class_5498 savedCameraType = class_5498.field_26664;
    private boolean savedHideGui = false;
    private boolean renderStateModified = false;

    // Per-tick state — resets each highlight
    private boolean playerPositionInitialized = false;
    private double prevTickX, prevTickZ; // position from previous game tick (for limb speed)
    private boolean prevTickInitialized = false;

    // Position tracker state from the previous game tick
    private double prevTrackerX, prevTrackerY, prevTrackerZ;
    private float prevTrackerYaw, prevTrackerPitch, prevTrackerYBodyRot;
    private boolean prevTrackerInitialized = false;

    /**
     * Restores the GUI and camera-type options changed in {@link #prepareFrame}.
     */
    public void restoreRenderState() {
        // Don't restore while prepareFrame is still running.
        if (insidePrepareFrame) return;
        if (renderStateModified) {
            class_310 mc = class_310.method_1551();
            mc.field_1690.field_1842 = savedHideGui;
            mc.field_1690.method_31043(savedCameraType);
            renderStateModified = false;
        }
    }

    /**
     * Captures one rendered frame into the FFmpeg pipeline. Skipped during warm-up,
     * and for a limited number of frames while terrain is still compiling.
     */
    public void captureWorldFrame() {
        if (state != State.RENDERING || pipeline == null) return;
        if (insidePrepareFrame) return;

        // Warmup: render frames without capturing.
        if (warmupFramesRemaining > 0) return;

        // Wait (bounded) for terrain compilation; the replay timer holds still meanwhile.
        class_310 mc = class_310.method_1551();
        // The wait is bounded: after MAX_CHUNK_WAIT_FRAMES (30) consecutive skipped frames, the
        // frame is captured anyway. The counter resets on every capture, so each frame gets its
        // own 30-frame allowance.
        if (!mc.field_1769.method_3281() && chunkWaitFrames < MAX_CHUNK_WAIT_FRAMES) {
            chunkWaitFrames++;
            lastFrameSkipped = true;
            return;
        }
        chunkWaitFrames = 0;

        // Capture the frame into the pipeline
        try {
            // The frame is tagged with the current frameIndex. That index is advanced later by
            // handleRendering, only after this sets frameCapturedThisTick.
            BitmapFrame frame = pipeline.captureAndProcessFrame(frameIndex);
            pipeline.submitFrame(frame);
            frameCapturedThisTick = true;
        } catch (IOException e) {
            LOGGER.error("Frame capture failed: {}", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    // ======== State handlers ========

    private int warmupExtensions = 0;
    private static final int MAX_SKIN_WARMUP_EXTENSIONS = 120;
    private int chunkWarmupExtensions = 0;
    private static final int MAX_CHUNK_WARMUP_EXTENSIONS = 300;
    private int chunkWaitFrames = 0;
    private static final int MAX_CHUNK_WAIT_FRAMES = 30;

    private void handleStarting() throws IOException {

        if (brmPath != null) {
            // Replay flow — set up BRM replay handler
            if (replayHandler != null) {
                replayHandler.stop();
                replayHandler = null;
            }

            replayHandler = new ReplayHandler(brmPath);
            replayHandler.setup();

            // A null sender means setup could not build the connection state, so nothing further
            // can be replayed.
            if (replayHandler.getReplaySender() == null) {
                handleError("Failed to set up replay \u2014 missing connection state. Recording may be too short.");
                return;
            }

            replayTimer = replayHandler.getTimer();
            replayTimer.setTargetFps(settings.fps());
            replayTimer.setSyncMode(true);

            replayDeltaTracker = new ReplayDeltaTracker(replayTimer);

            // Set up first highlight — load packets up to its start time.
            Highlight h = highlights.get(highlightIndex);
            highlightStartTimeMs = h.startTime();
            highlightEndTimeMs = h.endTime();
            // The load target starts at the highlight start, but it can be pushed forward while
            // the world is not yet created.
            loadingTargetMs = highlightStartTimeMs;

            // Pre-populate position tracker with all entity positions
            replayHandler.getReplaySender().preloadAllPositions(replayHandler.getPositionTracker());

            replayHandler.startSyncPlayback();

            LOGGER.info("Replay set up, loading packets incrementally to {}ms for highlight '{}'",
                highlightStartTimeMs, h.category());
        }

        // With replay: start loading. Without replay (manual export): go directly to rendering the
        // live world, with the pipeline and first highlight set up here as handleLoadingReplay
        // does for a replay.
        if (brmPath == null) {
            class_276 target = class_310.method_1551().method_1522();
            pipeline = new RenderPipeline(new RenderSettings(target.field_1482, target.field_1481,
                settings.fps(), settings.codec(), settings.crf(), settings.preset(), settings.outputDir()));
            totalFramesForHighlight = Math.max(1, (int)(highlights.get(0).durationMs() / 1000.0 * settings.fps()));
            warmupFramesRemaining = WARMUP_FRAME_COUNT;
        }
        state = (brmPath != null) ? State.LOADING_REPLAY : State.RENDERING;
    }

    private void handleLoadingReplay() throws IOException {
        // Load packets incrementally, one batch per tick.
        var mc = class_310.method_1551();
        // At most REPLAY_BATCH_SIZE packets go out per tick, which keeps frames coming during a
        // long seek. The call returns true only once loadingTargetMs is reached.
        boolean done = replayHandler.getReplaySender().sendPacketsTill(loadingTargetMs, REPLAY_BATCH_SIZE);

        replayHandler.dismissLoadingScreen();

        if (!done) {
            // Still loading — return to let the next tick handle more
            if (progressScreen != null) {
                int current = replayHandler.getReplaySender().getCurrentTimestamp();
                int target = loadingTargetMs;
                // For example, 3000 of 12000 ms gives 25%. A target of 0 is guarded to avoid
                // dividing by zero.
                int loadPct = target > 0 ? Math.min(100, (current * 100) / target) : 0;
                LOGGER.debug("Replay loading: {}ms / {}ms ({}%)", current, target, loadPct);
            }
            return;
        }

        // All packets up to loadingTargetMs have been sent.
        if (mc.field_1687 == null && !replayHandler.getReplaySender().isFinished()) {
            // World not created yet — extend the load target by 500ms and check again.
            loadingTargetMs = Math.max(loadingTargetMs, replayHandler.getReplaySender().getCurrentTimestamp()) + 500;
            LOGGER.debug("World not yet created, extending load target to {}ms", loadingTargetMs);
            return;
        }

        if (mc.field_1724 == null) {
            // World exists but player is null — the replay is broken.
            LOGGER.error("Replay created world but player is null after replaying to {}ms", highlightStartTimeMs);
            handleError("Failed to create replay player. The recording may not contain a GameJoin packet.");
            return;
        }

        // Ensure the player's list entry exists so the skin can load.
        ensurePlayerInfo(mc);

        // Create camera entity and make it the camera.
        CameraEntity camera = replayHandler.getCamera();
        if (camera == null) {
            camera = new CameraEntity(mc, mc.field_1687, mc.method_1562());
            replayHandler.setCamera(camera);
        }
        mc.field_1719 = camera;

        LOGGER.info("Replay loaded, world created, seeked to {}ms for highlight '{}'. " +
            "Sender timestamp={}, player at ({}, {}, {}), entities in tracker: {}",
            highlightStartTimeMs, highlights.get(highlightIndex).category(),
            replayHandler.getReplaySender().getCurrentTimestamp(),
            mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(),
            replayHandler.getPositionTracker().getTrackedEntities().size());

        // Re-seed the camera height on the first frame.
        smoothedCameraYInitialized = false;

        // Enter render mode and begin rendering.
        worldRenderMode = true;
        mc.method_1507(null);
        mc.field_1729.method_1610();

        // Create pipeline sized to the main framebuffer
        class_276 target = mc.method_1522();
        // The output size comes from the framebuffer, not from the settings, so captured frames
        // match what was rendered. Only fps, codec, crf, preset and directory come from the
        // settings.
        var captureSettings = new RenderSettings(target.field_1482, target.field_1481,
            settings.fps(), settings.codec(), settings.crf(), settings.preset(), settings.outputDir());
        pipeline = new RenderPipeline(captureSettings);

        // Set up the first highlight for rendering
        Highlight h = highlights.get(highlightIndex);
        totalFramesForHighlight = Math.max(1, (int)(h.durationMs() / 1000.0 * settings.fps()));
        frameIndex = 0;

        currentCameraPath = findCameraPath(h);

        warmupFramesRemaining = WARMUP_FRAME_COUNT;
        warmupExtensions = 0;
        chunkWarmupExtensions = 0;
        chunkWaitFrames = 0;

        LOGGER.info("Rendering highlight {}/{}: {} ({} frames, {}x{}, {} warm-up frames)",
            highlightIndex + 1, highlights.size(), h.category(),
            totalFramesForHighlight, captureSettings.width(), captureSettings.height(), warmupFramesRemaining);

        state = State.RENDERING;
    }

    private void handleRendering() throws IOException {
        // Warmup: count down frames without capturing, extending for skin and chunk loading.
        if (warmupFramesRemaining > 0) {
            warmupFramesRemaining--;
            if (warmupFramesRemaining == 0) {
                var mc = class_310.method_1551();
                if (mc.field_1724 != null && mc.method_1562() != null && warmupExtensions < MAX_SKIN_WARMUP_EXTENSIONS) {
                    class_640 playerEntry = mc.method_1562().method_2871(mc.field_1724.method_5667());
                    if (playerEntry != null) {
                        class_8685 skin = playerEntry.method_52810();
                        if (skin.comp_1626() == null) {
                            warmupFramesRemaining = 10;
                            warmupExtensions += 10;
                            LOGGER.debug("Extending warm-up for skin loading ({} extra frames)", warmupExtensions);
                        }
                    }
                }
            }
            // Wait for chunk compilation, bounded so a stalled compile can't hang the export.
            if (warmupFramesRemaining == 0 && chunkWarmupExtensions < MAX_CHUNK_WARMUP_EXTENSIONS) {
                var mc = class_310.method_1551();
                if (!mc.field_1769.method_3281() || mc.field_1769.method_3246() < 10) {
                    warmupFramesRemaining = 10;
                    chunkWarmupExtensions += 10;
                    LOGGER.debug("Extending warm-up for chunk compilation ({} extra frames)", chunkWarmupExtensions);
                }
            }
            // The writer opens only when warm-up ends, so none of the warm-up frames reach the
            // output file.
            if (warmupFramesRemaining == 0) {
                File outputFile = getOutputFile(highlightIndex);
                pipeline.startWriter(outputFile);
                LOGGER.info("Warm-up complete, starting capture for highlight {}/{} -> {}",
                    highlightIndex + 1, highlights.size(), outputFile.getName());
            }
            return;
        }

        // Only advance frameIndex when a frame was actually captured in captureWorldFrame
        if (!frameCapturedThisTick) return;
        frameCapturedThisTick = false;

        frameIndex++;
        globalFrameIndex++;

        // Check if highlight is done
        if (frameIndex >= totalFramesForHighlight) {
            state = State.FINISHING_HIGHLIGHT;
        }
    }

    private void handleFinishingHighlight() {
        // The writer is closed before branching, so every finished highlight's file is finalized,
        // whether or not more follow.
        pipeline.finishWriter();

        LOGGER.info("Finished highlight {}/{}", highlightIndex + 1, highlights.size());

        if (highlightIndex + 1 < highlights.size()) {
            state = State.NEXT_HIGHLIGHT;
        } else {
            // All done
            LOGGER.info("Export complete! {} highlights, {} frames total",
                highlights.size(), globalFrameIndex);
            ObteVanClientState.onExportSessionComplete();
            ExportTelemetry.reportSuccess(highlights, globalFrameIndex, settings);
            worldRenderMode = false;
            cleanupReplayWorld();

            // Show completion screen
            var mc = class_310.method_1551();
            if (progressScreen != null) {
                progressScreen.setProgress(globalFrameIndex, globalTotalFrames, highlightIndex, highlights.size());
                progressScreen.setComplete();
                mc.method_1507(progressScreen);
            }
            state = State.COMPLETE;
        }
    }

    private void handleNextHighlight() throws IOException {
        // These resets make the first tick of the new highlight snap the player and re-seed the
        // camera height instead of interpolating from the previous highlight.
        highlightIndex++;
        frameIndex = 0;
        playerPositionInitialized = false;
        prevTickInitialized = false;
        prevTrackerInitialized = false;
        smoothedCameraYInitialized = false;
        lastFrameSkipped = false;

        Highlight h = highlights.get(highlightIndex);
        totalFramesForHighlight = Math.max(1, (int)(h.durationMs() / 1000.0 * settings.fps()));
        highlightStartTimeMs = h.startTime();
        highlightEndTimeMs = h.endTime();

        if (replayHandler != null) {
            // Seek on the same world — rewind the replay timer and send packets
            // up to the new highlight's start time.
            replayTimer.reset();
            replayHandler.getReplaySender().sendPacketsTill(highlightStartTimeMs);
        }

        currentCameraPath = findCameraPath(h);
        // Skip warmup for subsequent highlights; the world and connection stay the same.
        warmupFramesRemaining = 0;

        // New writer for next highlight
        File outputFile = getOutputFile(highlightIndex);
        pipeline.startWriter(outputFile);

        LOGGER.info("Rendering highlight {}/{}: {} ({} frames) -> {}",
            highlightIndex + 1, highlights.size(), h.category(),
            totalFramesForHighlight, outputFile.getName());

        state = State.RENDERING;
    }

    // ======== Error and cancel handling ========

    private void handleError(String message) {
        // ERROR is set first, so onRenderTick's default branch idles until dispose even if the
        // teardown below throws.
        state = State.ERROR;
        worldRenderMode = false;
        // Restore render options and tear down the replay world
        restoreRenderState();
        cleanupReplayWorld();
        LOGGER.error("Export failed: {}", message);
        ExportTelemetry.reportFailure(message, highlightIndex,
                highlights != null ? highlights.size() : 0);
        // Show error on screen — if that fails, fall back to IDLE so the player
        // can keep playing.
        try {
            var mc = class_310.method_1551();
            if (progressScreen != null) {
                progressScreen.setError(message);
                mc.method_1507(progressScreen);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to show error screen: {}", e.getMessage());
            // If the error screen cannot be shown, IDLE lets a new export start without dispose.
            state = State.IDLE;
        }
    }

    private void handleCancel() {
        LOGGER.info("Export cancelled by user");
        worldRenderMode = false;
        restoreRenderState();
        // Cancel tears down immediately and goes to IDLE. Closing the screen is queued with
        // execute, so it runs after this tick.
        cleanup();
        state = State.IDLE;

        // Close the screen on the client thread
        var mc = class_310.method_1551();
        mc.execute(() -> mc.method_1507(null));
    }

    // ======== Cancel and status ========

    /**
     * Cancels the current export. The actual cleanup happens on the next render tick.
     */
    public void cancel() {
        if (state != State.IDLE) {
            // The flag is only acted on at the start of the next onRenderTick. It is volatile, so
            // a write from another thread is seen there.
            cancelRequested = true;
        }
    }

    /**
     * Whether an export is currently in progress.
     */
    public boolean isActive() {
        return state != State.IDLE;
    }

    /**
     * Whether the coordinator is actively rendering the replay world.
     */
    public boolean isWorldRenderMode() {
        return worldRenderMode;
    }

    /** True while prepareFrame is running. */
    public boolean isInsidePrepareFrame() {
        return insidePrepareFrame;
    }

    /**
     * Returns the replay delta tracker, or null when no replay is active.
     */
    public ReplayDeltaTracker getReplayDeltaTracker() {
        return replayDeltaTracker;
    }

    /** Returns the current state. */
    public State getState() {
        return state;
    }

    // ======== Player info injection ========

    private void ensurePlayerInfo(class_310 mc) {
        class_634 conn = mc.method_1562();
        if (conn == null || mc.field_1724 == null) return;

        UUID playerUuid = mc.field_1724.method_5667();

        // An existing entry is never replaced, so a skin that is already loaded stays.
        if (conn.method_2871(playerUuid) != null) return;

        GameProfile profile = RecordingManagerHolder.getSavedPlayerGameProfile();
        // The saved recording profile is preferred, and the connection's profile is the fallback.
        // Without a profile id, no entry is injected.
        if (profile == null) profile = conn.method_2879();
        if (profile == null || profile.getId() == null) return;

        // Create the player list entry and inject it directly into the map;
        // the skin loads asynchronously.
        class_640 playerInfo = new class_640(profile, false);

        // The entry goes into the map through the accessor, bypassing the normal player-list
        // update path.
        Map<UUID, class_640> infoMap = ((ClientPacketListenerInfoAccessor) conn).obtevan_getPlayerInfoMap();
        infoMap.put(playerUuid, playerInfo);

        LOGGER.info("Injected PlayerInfo for {} (skin will load async)", profile.getName());
    }

    // ======== Helpers ========

    private CameraPath findCameraPath(Highlight h) {
        if (cameraPaths == null) return null;
        for (CameraPath path : cameraPaths) {
            // The first path whose highlight id matches wins. A null result leaves the camera
            // unpositioned by prepareFrame.
            if (path.getHighlightId().equals(h.id())) return path;
        }
        LOGGER.warn("No camera path found for highlight '{}'", h.id());
        return null;
    }

    private File getOutputFile(int index) {
        Highlight h = highlights.get(index);
        String fileName;
        if ("full_recording".equals(h.category())) {
            fileName = "full_recording.mp4";
        } else {
            // Characters outside letters, digits, '_' and '-' become '_'. For example, "Big
            // Fight!" at index 0 gives highlight_01_Big_Fight_.mp4.
            String safeName = h.category().replaceAll("[^a-zA-Z0-9_-]", "_");
            fileName = String.format("highlight_%02d_%s.mp4", index + 1, safeName);
        }
        return new File(settings.outputDir(), fileName);
    }

    private void cleanupReplayWorld() {
        if (pipeline != null) { pipeline.finishWriter(); pipeline = null; }
        // Disconnect from the replay world (only when no integrated server is running)
        try {
            var mc = class_310.method_1551();
            // The disconnect is skipped while an integrated server is running.
            if (mc.field_1687 != null && mc.method_1576() == null) {
                mc.method_18099();
                LOGGER.info("Disconnected from replay world");
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to disconnect replay world: {}", e.getMessage());
        }
        // Stop replay handler
        if (replayHandler != null) { replayHandler.stop(); replayHandler = null; }
        replayTimer = null;
        replayDeltaTracker = null;
        currentCameraPath = null;
    }

    /**
     * cleanup keeps progressScreen so the UI can still be shown. dispose clears it and returns to
     * IDLE without touching the replay world.
     */
    private void cleanup() {
        cleanupReplayWorld();
        highlights = null;
        cameraPaths = null;
        settings = null;
        brmPath = null;
    }

    /**
     * Full cleanup. Idempotent.
     */
    public void dispose() {
        highlights = null;
        cameraPaths = null;
        settings = null;
        brmPath = null;
        progressScreen = null;
        state = State.IDLE;
    }
}
