/*
 * Tests FFmpegDownloader.downloadAsync against a local HTTP server. With nothing listening, the
 * future completes false. With the server up, the served bytes land in ffmpeg/bin/ffmpeg under the
 * game directory, executable, with a total size reported, and FFmpegFinder.find returns that path.
 * A download cancelled right after it starts completes false.
 */
package com.obtevan.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.FFmpegDownloadStandIn;

/** The test JVM's OBTEVAN_FFMPEG_URL (set in the build) points at port 18931 of this machine. */
class FFmpegDownloaderTest {

    @TempDir Path gameDir;

    @Test
    void downloadPutsTheExecutableWhereTheFinderLooksFirst() throws Exception {
        // The client object is created only for its side effects; the reference is not kept.
        new class_310(gameDir.toFile(), 320, 180);
        // These are 300000 zero bytes; the test compares the installed copy with them byte for
        // byte and never runs it.
        Path executable = Files.write(gameDir.resolve("source-ffmpeg"), new byte[300_000]);
        FFmpegDownloader downloader = new FFmpegDownloader();

        // Nothing serves the URL yet
        assertFalse(downloader.downloadAsync(gameDir.toFile(), (d, t) -> {}).get(20, TimeUnit.SECONDS));

        HttpServer site = FFmpegDownloadStandIn.start(18931, executable);
        try {
            AtomicLong reported = new AtomicLong();
            // The progress callback gets done and total; only the total is recorded.
            assertTrue(downloader.downloadAsync(gameDir.toFile(), (d, t) -> reported.set(t)).get(20, TimeUnit.SECONDS));
            Path installed = gameDir.resolve("ffmpeg/bin/ffmpeg");
            assertArrayEquals(Files.readAllBytes(executable), Files.readAllBytes(installed));
            assertTrue(Files.isExecutable(installed));
            assertTrue(reported.get() > 0, "the download reports its size");
            assertEquals(installed.toAbsolutePath().toString(), FFmpegFinder.find());

            var cancelled = downloader.downloadAsync(gameDir.toFile(), (d, t) -> {});
            downloader.cancel();
            assertFalse(cancelled.get(20, TimeUnit.SECONDS));
        } finally {
            site.stop(0);
        }
    }
}
