/*
 * Fetches a zip over HTTP on the executor from class_156.method_18349() and streams it to a
 * temporary file while reporting progress. It then pulls the FFmpeg executable out into
 * gameDir/ffmpeg/bin and clears FFmpegFinder's cache so the new binary is found. A volatile
 * cancelled flag is reset at the start of each downloadAsync and set by cancel from any thread; it
 * is polled between buffer writes and checked again before unpacking. The finally block deletes
 * the temporary zip whether the download succeeds or fails.
 */
package com.obtevan.client.render;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Downloads a zip holding the FFmpeg executable and unpacks it into {@code <gameDir>/ffmpeg/bin},
 * where {@link FFmpegFinder} looks first.
 */
@Environment(EnvType.CLIENT)
public class FFmpegDownloader {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Render");
    private static final String DEFAULT_URL = "https://downloads.example/ffmpeg/ffmpeg.zip";
    /**
     * Evaluated once at class load; it picks which entry name unpack searches for.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().contains("win");

    /**
     * volatile so that a cancel() from another thread is seen by the download loop running on the
     * executor.
     */
    private volatile boolean cancelled;

    public static String getDownloadSizeEstimate() {
        return "~80 MB";
    }

    /** The environment variable OBTEVAN_FFMPEG_URL overrides the default download URL. */
    private static String getDownloadUrl() {
        String envUrl = System.getenv("OBTEVAN_FFMPEG_URL");
        return envUrl != null ? envUrl : DEFAULT_URL;
    }

    /**
     * Completes with true once the executable is in place; false on any failure or after cancel().
     * progress receives (bytes downloaded, total bytes or -1).
     */
    public CompletableFuture<Boolean> downloadAsync(File gameDir, BiConsumer<Long, Long> progress) {
        // Reset so the same instance can start a new download after an earlier cancel.
        cancelled = false;
        return CompletableFuture.supplyAsync(() -> {
            Path zip = null;
            try {
                HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();
                HttpResponse<InputStream> response = client.send(
                    HttpRequest.newBuilder(URI.create(getDownloadUrl())).GET().build(),
                    HttpResponse.BodyHandlers.ofInputStream());
                // Any answer other than 200 ends with false. The body is closed first, so the
                // unread stream is released.
                if (response.statusCode() != 200) {
                    LOGGER.warn("FFmpeg download returned status {}", response.statusCode());
                    response.body().close();
                    return false;
                }
                // Without a Content-Length header, total is -1, and the progress callback receives
                // that -1 unchanged on every chunk.
                long total = response.headers().firstValueAsLong("Content-Length").orElse(-1);
                zip = Files.createTempFile("ffmpeg", ".zip");
                try (InputStream in = response.body(); var out = Files.newOutputStream(zip)) {
                    byte[] buffer = new byte[64 * 1024];
                    long downloaded = 0;
                    int n;
                    // Each chunk is written before progress is reported, so downloaded counts
                    // bytes already in the file. For example, a 200 KiB body gives callbacks at
                    // 65536, 131072, 196608 and 204800.
                    while ((n = in.read(buffer)) > 0) {
                        // Returning here still runs the finally block, which deletes the partial
                        // zip.
                        if (cancelled) return false;
                        out.write(buffer, 0, n);
                        downloaded += n;
                        progress.accept(downloaded, total);
                    }
                }
                // A cancel that arrives after the last chunk but before this check still yields
                // false and skips the install.
                return !cancelled && unpack(zip, gameDir);
            } catch (Exception e) {
                LOGGER.warn("FFmpeg download failed: {}", e.getMessage());
                return false;
            } finally {
                if (zip != null) {
                    try {
                        Files.deleteIfExists(zip);
                    } catch (IOException ignored) {}
                }
            }
        }, class_156.method_18349());
    }

    /** Extracts the entry named ffmpeg (ffmpeg.exe on Windows), wherever it lies in the zip. */
    private static boolean unpack(Path zip, File gameDir) throws IOException {
        String binaryName = IS_WINDOWS ? "ffmpeg.exe" : "ffmpeg";
        Path target = gameDir.toPath().resolve("ffmpeg").resolve("bin").resolve(binaryName);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Matches on the last path component, so a binary nested at any depth, such as
                // some/dir/bin/ffmpeg, is taken. The first match wins, and later entries are never
                // read.
                if (!entry.isDirectory() && Path.of(entry.getName()).getFileName().toString().equals(binaryName)) {
                    Files.createDirectories(target.getParent());
                    // ZipInputStream stops at the end of the current entry, so only that entry's
                    // bytes are copied. An existing binary at target is overwritten.
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    target.toFile().setExecutable(true);
                    // Clearing the cache makes FFmpegFinder search again and see the file just
                    // written.
                    FFmpegFinder.clearCache();
                    LOGGER.info("FFmpeg installed at {}", target);
                    return true;
                }
            }
        }
        // Reached only when no non-directory entry has the expected file name.
        LOGGER.warn("FFmpeg download held no {}", binaryName);
        return false;
    }

    public void cancel() {
        cancelled = true;
    }
}
