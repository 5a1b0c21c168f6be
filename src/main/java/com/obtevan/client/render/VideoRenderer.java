package com.obtevan.client.render;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.CameraEntity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main render pipeline for ObteVan highlights.
 * Renders highlights one at a time using a {@link RenderPipeline} and FFmpeg.
 *
 * Lifecycle:
 * <ol>
 *   <li>{@link #renderHighlights(List, List, RenderSettings, ProgressCallback)} — entry point, validates FFmpeg, creates output dir</li>
 *   <li>Creates a {@link RenderPipeline} for each highlight</li>
 *   <li>For each frame, moves the camera along its path and captures and submits the frame via the pipeline</li>
 *   <li>Finishes the pipeline's writer to finalize the MP4</li>
 * </ol>
 *
 * <p>Thread safety: {@link #cancel()} may be called from any thread; the cancellation flag
 * is checked before each highlight and each frame.</p>
 *
 * @see RenderPipeline
 * @see FFmpegFinder
 */
@Environment(EnvType.CLIENT)
public class VideoRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Render");

    /**
     * The flag is atomic so a cancel() from another thread is seen by the render loop.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Non-null only while a single highlight is rendering; the finally block clears it.
     */
    private RenderPipeline activePipeline;

    /**
     * Callback for render progress updates.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface ProgressCallback {
        /**
         * Called to report rendering progress.
         *
         * @param highlightIndex  1-based index of the current highlight
         * @param totalHighlights total number of highlights to render
         * @param frame           number of frames rendered so far in the current highlight
         * @param totalFrames     total frames for the current highlight
         */
        void onProgress(int highlightIndex, int totalHighlights, int frame, int totalFrames);
    }

    /**
     * Renders all provided highlight clips sequentially.
     * Validates FFmpeg availability, creates the output directory if needed,
     * then renders each highlight one at a time.
     *
     * @param highlights      the validated highlight list
     * @param cameraPaths     parallel list of camera paths (one per highlight)
     * @param settings        render settings (resolution, fps, codec, etc.)
     * @param progressCallback optional callback for progress reporting
     * @throws IllegalArgumentException if highlights and cameraPaths sizes don't match
     */
    public void renderHighlights(List<Highlight> highlights, List<CameraPath> cameraPaths,
                                 RenderSettings settings, ProgressCallback progressCallback) {
        // The lists are paired by index, so this check runs before any pre-flight work.
        if (highlights.size() != cameraPaths.size()) {
            throw new IllegalArgumentException(
                    "Highlights and camera paths must have the same size: "
                    + highlights.size() + " vs " + cameraPaths.size());
        }

        // Pre-flight: check FFmpeg
        if (!FFmpegFinder.isAvailable()) {
            LOGGER.error("Cannot render: FFmpeg not found");
            // A failed pre-flight only logs and returns. Nothing is thrown and the progress
            // callback is never invoked.
            return;
        }

        // Pre-flight: create output directory
        if (!settings.outputDir().exists() && !settings.outputDir().mkdirs()) {
            LOGGER.error("Cannot create output directory: {}", settings.outputDir().getAbsolutePath());
            return;
        }

        // The flag is reset after pre-flight, so a cancel() issued before this point, including
        // one during pre-flight, is discarded.
        cancelled.set(false);
        int totalHighlights = highlights.size();
        LOGGER.info("Starting render of {} highlight(s) at {}x{} {}fps",
                totalHighlights, settings.width(), settings.height(), settings.fps());

        for (int i = 0; i < totalHighlights; i++) {
            // Checked only between highlights. A highlight already in progress stops at its own
            // per-frame check.
            if (cancelled.get()) {
                LOGGER.info("Render cancelled at highlight {}/{}", i + 1, totalHighlights);
                break;
            }

            Highlight highlight = highlights.get(i);
            CameraPath cameraPath = cameraPaths.get(i);

            // The 1-based number goes into the file name. A skipped highlight still uses up its
            // number, so the numbers in file names can have gaps.
            renderSingleHighlight(i + 1, totalHighlights, highlight, cameraPath, settings, progressCallback);
        }

        // Reports the requested count even when cancelled partway, not how many were actually
        // rendered.
        LOGGER.info("Render {} — {} highlight(s) processed",
                cancelled.get() ? "cancelled" : "complete", totalHighlights);
    }

    /**
     * Renders a single highlight to an MP4 file.
     *
     * <p>Pipeline:</p>
     * <ol>
     *   <li>Calculate total frames from highlight duration and target fps</li>
     *   <li>Create a {@link RenderPipeline} and start its writer</li>
     *   <li>For each frame: interpolate camera → capture via pipeline → submit via pipeline</li>
     *   <li>Finish the writer to finalize the MP4</li>
     * </ol>
     *
     * @param highlightNum    1-based global highlight number (for file naming)
     * @param totalHighlights total highlights being rendered (for progress)
     * @param highlight       the highlight clip to render
     * @param cameraPath      the camera path to follow
     * @param settings        render configuration
     * @param progressCallback optional progress callback
     */
    private void renderSingleHighlight(int highlightNum, int totalHighlights,
                                       Highlight highlight, CameraPath cameraPath,
                                       RenderSettings settings,
                                       ProgressCallback progressCallback) {
        // 1. Calculate total frames
        int durationMs = highlight.durationMs();
        // A partial frame rounds up: 2500 ms at 60 fps gives 150 frames, and 1010 ms at 30 fps
        // gives 30.3, which becomes 31.
        int totalFrames = (int) Math.ceil(durationMs / 1000.0 * settings.fps());

        // No pipeline is created and no file is written for this highlight.
        if (totalFrames <= 0) {
            LOGGER.warn("Skipping highlight {} ({}): zero or negative duration ({}ms)",
                    highlightNum, highlight.category(), durationMs);
            return;
        }

        // 2. Output filename
        String sanitizedCategory = highlight.category().toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_]", "_");
        // The category is lowercased with the ROOT locale, and every character outside a-z, 0-9
        // and _ becomes _. For example, highlight 3 "Multi-Kill!" becomes
        // highlight_3_multi_kill_.mp4.
        String fileName = String.format("highlight_%d_%s.mp4", highlightNum, sanitizedCategory);
        File outputFile = new File(settings.outputDir(), fileName);

        LOGGER.info("Rendering highlight {}/{}: {} ({} frames, {}ms)",
                highlightNum, totalHighlights, fileName, totalFrames, durationMs);

        // 3. Create pipeline and start the writer
        activePipeline = new RenderPipeline(settings);

        // The finally block finishes the writer after normal completion, a cancel or an
        // IOException, which is then rethrown. Other exceptions also pass through it and then
        // propagate.
        try {
            activePipeline.startWriter(outputFile);

            // 4. Render loop
            for (int frame = 0; frame < totalFrames; frame++) {
                // Frames submitted before the cancel stay with the writer, which is still finished
                // in the finally block.
                if (cancelled.get()) {
                    LOGGER.info("Render cancelled during highlight {}/{} at frame {}/{}",
                            highlightNum, totalHighlights, frame + 1, totalFrames);
                    break;
                }

                // Interpolate camera for this frame: normalized [0.0, 1.0]
                float t = totalFrames > 1 ? (float) frame / (totalFrames - 1) : 0.0f;
                // The camera is moved before each capture so every frame is taken at its own t. t
                // runs from 0 at the first frame to exactly 1 at the last; with 150 frames, frame
                // 75 gives 75/149 ≈ 0.503. A single frame uses 0 to avoid dividing by zero.
                // The game's camera, when it is a CameraEntity, takes the keyframe, and the level is
                // drawn from it before the capture.
                CameraKeyframe keyframe = cameraPath.interpolate(t);
                class_310 mc = class_310.method_1551();
                if (keyframe != null && mc.field_1719 instanceof CameraEntity camera) {
                    camera.setCameraPosition(keyframe.x(), keyframe.y(), keyframe.z());
                    camera.setCameraRotation(keyframe.yaw(), keyframe.pitch(), keyframe.roll());
                    mc.field_1773.method_3188(mc.method_61966());
                }

                // Capture and process via pipeline
                BitmapFrame bitmapFrame = activePipeline.captureAndProcessFrame(frame);

                // Submit to the writer via pipeline
                activePipeline.submitFrame(bitmapFrame);

                // Progress callback
                if (progressCallback != null) {
                    // Frames are counted from 1, so the last call reports frame == totalFrames.
                    progressCallback.onProgress(highlightNum, totalHighlights, frame + 1, totalFrames);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Error rendering highlight {}: {}", highlightNum, e.getMessage(), e);
            throw new UncheckedIOException(e);
        } finally {
            // 5. Finish the writer (finalize MP4)
            activePipeline.finishWriter();
            activePipeline = null;
        }

        // Skipped only when cancelled.
        if (!cancelled.get()) {
            LOGGER.info("Highlight {}/{} rendered to: {}", highlightNum, totalHighlights, outputFile.getAbsolutePath());
        }
    }

    /**
     * Cancels the current render operation.
     * Safe to call from any thread.
     */
    public void cancel() {
        // Only sets the flag. Rendering stops at the next highlight or frame check, after the
        // current frame finishes.
        cancelled.set(true);
        LOGGER.info("Render cancellation requested");
    }

    /**
     * Checks if the render has been cancelled.
     *
     * @return true if cancelled
     */
    public boolean isCancelled() {
        return cancelled.get();
    }
}
