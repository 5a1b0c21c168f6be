package com.obtevan.client.render;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates the full rendering pipeline: capture → process → encode.
 * <p>
 * This class is the main entry point for the rendering engine. It wires
 * together {@link SimpleFrameCapturer}, {@link FrameProcessor}, and
 * {@link FFmpegWriter} into a single coherent pipeline.
 * </p>
 */
@Environment(EnvType.CLIENT)
public class RenderPipeline {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Render");

    private final RenderSettings settings;
    private final SimpleFrameCapturer capturer;
    private final FrameProcessor processor;
    private FFmpegWriter writer;

    /**
     * Creates a new pipeline with the given settings.
     * The pipeline is not yet started — call {@link #startWriter(File)} to begin encoding.
     *
     * @param settings the render settings
     */
    public RenderPipeline(RenderSettings settings) {
        this.settings = settings;
        // The capturer is sized once from settings, which are final for this pipeline.
        this.capturer = new SimpleFrameCapturer(settings.width(), settings.height());
        this.processor = new FrameProcessor();
    }

    /**
     * Captures one frame from the OpenGL framebuffer and processes it.
     * <p>
     * This must be called on the render thread.
     * </p>
     *
     * @param frameId the global frame index
     * @return the processed BitmapFrame ready for encoding
     */
    public BitmapFrame captureAndProcessFrame(int frameId) {
        // Each call returns a frame backed by a new direct buffer allocated in FrameProcessor.
        OpenGlFrame glFrame = capturer.capture(frameId);
        return processor.process(glFrame);
    }

    /**
     * Starts the FFmpeg subprocess to encode incoming frames.
     *
     * @param outputFile the target video file
     * @throws IOException if FFmpeg cannot be started
     */
    public void startWriter(File outputFile) throws IOException {
        // Starting while a writer is running first closes it and waits for that FFmpeg process to
        // finish.
        if (writer != null && writer.isStarted()) {
            LOGGER.warn("Closing existing FFmpeg writer before starting a new one");
            finishWriter();
        }
        // If start throws, writer stays set but not started, so submitFrame rejects frames until a
        // later start succeeds.
        writer = new FFmpegWriter();
        writer.start(settings, outputFile);
    }

    /**
     * Submits a single processed frame to the FFmpeg writer.
     * Must be called after {@link #startWriter(File)}.
     *
     * @param frame the bitmap frame to encode
     * @throws IOException if the write to FFmpeg fails
     */
    public void submitFrame(BitmapFrame frame) throws IOException {
        if (writer != null && writer.isStarted()) {
            writer.consume(frame);
        } else {
            throw new IllegalStateException("No active FFmpeg writer — call startWriter() first");
        }
    }

    /**
     * Finalizes the current FFmpeg encoding process.
     * Closes the pipe and waits for the video file to be complete.
     */
    public void finishWriter() {
        // Close errors are logged and rethrown, since the video is then broken, and the writer is
        // dropped either way, so calls after the first do nothing.
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                LOGGER.error("Error closing FFmpeg writer: {}", e.getMessage(), e);
                throw new UncheckedIOException(e);
            } finally {
                writer = null;
            }
        }
    }

    /**
     * @return the render settings used by this pipeline
     */
    public RenderSettings getSettings() {
        return settings;
    }

    /**
     * @return true if the FFmpeg writer is currently active
     */
    public boolean isWriterActive() {
        return writer != null && writer.isStarted();
    }
}
