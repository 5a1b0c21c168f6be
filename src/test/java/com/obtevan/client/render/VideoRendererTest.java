/*
 * Runs VideoRenderer.renderHighlights end to end. It opens a real window and OpenGL context and
 * sets up a client with a replay delta tracker, an overworld level and a CameraEntity as the
 * camera. It renders one highlight along a two-keyframe path to an MP4, then decodes the file with
 * the ffmpeg command to count frames and compare the first and last. It also checks that a
 * highlight with no path throws IllegalArgumentException and that an encoding failure surfaces as
 * UncheckedIOException.
 */
package com.obtevan.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.CameraEntity;
import com.obtevan.client.playback.ReplayDeltaTracker;
import com.obtevan.client.playback.ReplayTimer;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: VideoRenderer reads the game's framebuffer through OpenGL and encodes one MP4 per highlight. */
class VideoRendererTest {

    @TempDir Path dir;

    @Test
    void rendersEachHighlightAlongItsPathIntoItsOwnFile() throws Exception {
        // The game's window and OpenGL context, as the game makes them at start, with a level and a CameraEntity
        // as the game's camera at the path's start
        Main.openWindow(320, 180);
        class_310 mc = new class_310(dir.toFile(), 320, 180);
        mc.deltaTracker = new ReplayDeltaTracker(new ReplayTimer());
        mc.field_1687 = new class_638(new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
                class_2960.method_60655("minecraft", "overworld")));
        CameraEntity camera = new CameraEntity(mc, mc.field_1687, null);
        camera.setCameraPosition(0, 66, 0);
        mc.field_1719 = camera;
        // Clears any ffmpeg location remembered from an earlier test, so this render looks it up
        // again.
        FFmpegFinder.clearCache();

        // 1010 ms at 30 fps: 30.3 frames, rounded up; the path runs 20 blocks
        Highlight fight = new Highlight("h1", 5, 800, 0, 1010, "Combat", "Combat encounter", List.of(), -1, 0, 64, 0);
        // The path carries the highlight's id "h1"; with an empty path list the same call throws,
        // as checked below.
        CameraPath path = new CameraPath("h1", "tracking", -1, 0, 1010);
        // The two keyframes differ only in x, 0 then 20, so the camera should end at x = 20.
        path.addKeyframe(new CameraKeyframe(0, 0, 66, 0, 90, 10, 0));
        path.addKeyframe(new CameraKeyframe(1, 20, 66, 0, 90, 10, 0));
        RenderSettings settings = new RenderSettings(320, 180, 30, "libx264", 28, "ultrafast", dir.resolve("out").toFile());
        List<String> progress = new ArrayList<>();

        new VideoRenderer().renderHighlights(List.of(fight), List.of(path), settings,
                (highlight, highlights, frame, frames) -> progress.add(highlight + "/" + highlights + " " + frame + "/" + frames));

        // There is one progress callback per frame, so 31 calls; the last reads highlight 1 of 1,
        // frame 31 of 31.
        assertEquals(31, progress.size());
        assertEquals("1/1 31/31", progress.get(30));
        assertEquals(20, camera.method_23317(), 1e-6);
        // ffmpeg decodes the MP4 to raw 8-bit gray on stdout, one byte per pixel, so a frame is
        // 320 × 180 bytes.
        Process decode = new ProcessBuilder("ffmpeg", "-v", "error", "-i", dir.resolve("out/highlight_1_combat.mp4").toString(),
                "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
        byte[] frames = decode.getInputStream().readAllBytes();
        int size = 320 * 180;
        assertEquals(31, frames.length / size);
        long difference = 0;
        // The mean absolute gray difference between frame 0 and frame 30 must exceed 5 levels,
        // showing that the image changed as the camera moved.
        for (int i = 0; i < size; i++) difference += Math.abs((frames[i] & 255) - (frames[30 * size + i] & 255));
        assertTrue(difference / (double) size > 5, "first and last frames differ by " + difference / (double) size);

        assertThrows(IllegalArgumentException.class,
                () -> new VideoRenderer().renderHighlights(List.of(fight), List.of(), settings, null));
        // A video FFmpeg fails to encode is an error, not a rendered highlight.
        RenderSettings unknownCodec = new RenderSettings(320, 180, 30, "no_such_codec", 28, "ultrafast", dir.resolve("out").toFile());
        UncheckedIOException failed = assertThrows(UncheckedIOException.class,
                () -> new VideoRenderer().renderHighlights(List.of(fight), List.of(path), unknownCodec, null));
        assertTrue(failed.getMessage().contains("FFmpeg exited with code"), failed.getMessage());
    }
}
