package com.obtevan.client.render;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pipes BGRA frames to an FFmpeg subprocess for video encoding.
 * <p>
 * Frames are written to FFmpeg's stdin as raw BGRA pixel data.
 * The FFmpeg process is configured to read raw video from a pipe
 * and encode to the specified codec/format.
 * </p>
 */
@Environment(EnvType.CLIENT)
public class FFmpegWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Render");
    private static final long PROCESS_TIMEOUT_SECONDS = 30;

    private Process ffmpegProcess;
    private OutputStream stdin;
    private WritableByteChannel channel;
    private boolean started = false;
    /**
     * Written by the drain thread and read on the caller's thread when logging errors, hence
     * volatile.
     */
    private volatile String lastOutput = "";

    /**
     * Starts the FFmpeg process.
     *
     * @param settings the render settings (resolution, fps, codec)
     * @param outputFile the output video file
     * @throws IOException if FFmpeg cannot be found or started
     */
    public void start(RenderSettings settings, File outputFile) throws IOException {
        String ffmpegPath = FFmpegFinder.find();
        if (ffmpegPath == null) {
            throw new IOException("FFmpeg not found. Install FFmpeg or place it in <minecraft>/ffmpeg/bin/");
        }

        // Ensure output directory exists
        File parentDir = outputFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                throw new IOException("Failed to create output directory: " + parentDir.getAbsolutePath());
            }
        }

        // Build FFmpeg command
        String[] cmd = {
                ffmpegPath,
                "-y",                          // Overwrite output file
                "-f", "rawvideo",              // Input format
                "-pix_fmt", "bgra",            // Input pixel format
                "-s", settings.width() + "x" + settings.height(),
                "-r", String.valueOf(settings.fps()),
                "-i", "-",                     // Read from stdin
                "-an",                         // No audio
                "-c:v", settings.codec(),
                "-preset", settings.preset(),
                "-crf", String.valueOf(settings.crf()),
                "-pix_fmt", "yuv420p",
                "-vf", "pad=ceil(iw/2)*2:ceil(ih/2)*2",
                outputFile.getAbsolutePath()
        };

        // Every frame passed to consume must hold exactly width*height*4 bytes to match -s; for
        // 1920x1080 that is 8,294,400 bytes. The pad filter rounds odd sizes up to even, which
        // yuv420p requires: 1279x721 becomes 1280x722.
        LOGGER.info("Starting FFmpeg: {}", Arrays.toString(cmd));

        ProcessBuilder pb = new ProcessBuilder(cmd);
        // stderr is merged into stdout so a single drain thread consumes all FFmpeg output.
        pb.redirectErrorStream(true);

        ffmpegProcess = pb.start();

        // Drain FFmpeg output to prevent pipe buffer blocking
        Thread drainThread = new Thread(() -> {
            try (var reader = new BufferedReader(
                    new InputStreamReader(ffmpegProcess.getInputStream()))) {
                String line;
                StringBuilder recent = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    recent.append(line).append('\n');
                    // Keeps roughly the last 1500 characters once the text passes 2000, so memory
                    // stays bounded during long encodes.
                    if (recent.length() > 2000) {
                        recent.delete(0, recent.length() - 1500);
                    }
                    lastOutput = recent.toString();
                }
            } catch (IOException ignored) {
                // Process ended or stream closed
            }
        }, "ObteVan-FFmpeg-Drain");
        // Daemon so a lingering reader cannot keep the JVM alive.
        drainThread.setDaemon(true);
        drainThread.start();

        stdin = ffmpegProcess.getOutputStream();
        channel = Channels.newChannel(stdin);
        started = true;
    }

    /**
     * Writes a bitmap frame to FFmpeg.
     *
     * @param frame the bitmap frame to write
     * @throws IOException if the write fails (e.g., broken pipe)
     */
    public void consume(BitmapFrame frame) throws IOException {
        if (!started) {
            throw new IllegalStateException("FFmpegWriter has not been started");
        }

        ByteBuffer buffer = frame.buffer();
        // Resets position to 0 but leaves the limit, so the bytes from 0 up to the limit are
        // written.
        buffer.rewind();

        // Write frame data — if pipe breaks, log FFmpeg's output so we can see why
        try {
            channel.write(buffer);
        } catch (IOException e) {
            LOGGER.error("FFmpeg pipe broken. FFmpeg output:\n{}", lastOutput);
            throw e;
        }
    }

    /**
     * Closes the pipe and waits for FFmpeg to finish writing the file.
     */
    public void close() throws IOException {
        if (!started) return;

        try {
            // Closing stdin signals end of input, which FFmpeg needs before it finalizes the file.
            // Close errors are logged, and the wait below still runs.
            stdin.flush();
            stdin.close();
        } catch (IOException e) {
            LOGGER.warn("Error closing FFmpeg stdin: {}", e.getMessage());
        }

        // Reset on every path, so a second close returns at once.
        started = false;

        if (ffmpegProcess != null) {
            try {
                // Waits up to 30 seconds. On timeout the process is killed, and the output file
                // may be incomplete, so it throws, as it does when FFmpeg fails.
                boolean finished = ffmpegProcess.waitFor(PROCESS_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                if (!finished) {
                    LOGGER.warn("FFmpeg did not finish within {}s, destroying process", PROCESS_TIMEOUT_SECONDS);
                    ffmpegProcess.destroyForcibly();
                    throw new IOException("FFmpeg did not finish within " + PROCESS_TIMEOUT_SECONDS + "s");
                } else {
                    int exitCode = ffmpegProcess.exitValue();
                    if (exitCode != 0) {
                        LOGGER.warn("FFmpeg exited with code {}. Output:\n{}", exitCode, lastOutput);
                        throw new IOException("FFmpeg exited with code " + exitCode);
                    } else {
                        LOGGER.info("FFmpeg finished successfully");
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller before killing FFmpeg.
                Thread.currentThread().interrupt();
                LOGGER.warn("Interrupted while waiting for FFmpeg to finish");
                ffmpegProcess.destroyForcibly();
            }
        }
    }

    /**
     * @return true if FFmpeg was started and not yet closed
     */
    public boolean isStarted() {
        return started;
    }
}
