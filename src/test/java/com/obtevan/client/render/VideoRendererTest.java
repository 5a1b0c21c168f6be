package com.obtevan.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: VideoRenderer reads the game's framebuffer through OpenGL and encodes one MP4 per highlight. */
class VideoRendererTest {

    @TempDir Path dir;

    @Test
    void rendersEachHighlightAlongItsPathIntoItsOwnFile() throws Exception {
        // The game's window and OpenGL context, as the game makes them at start
        Main.openWindow(320, 180);
        new class_310(dir.toFile(), 320, 180);
        FFmpegFinder.clearCache();

        // 1010 ms at 30 fps: 30.3 frames, rounded up
        Highlight fight = new Highlight("h1", 5, 800, 0, 1010, "Combat", "Combat encounter", List.of(), -1, 0, 64, 0);
        CameraPath path = new CameraPath("h1", "orbit", -1, 0, 1010);
        path.addKeyframe(new CameraKeyframe(0, 4, 66, 0, 90, 10, 0));
        path.addKeyframe(new CameraKeyframe(1, 0, 66, 4, 180, 10, 0));
        RenderSettings settings = new RenderSettings(320, 180, 30, "libx264", 28, "ultrafast", dir.resolve("out").toFile());
        List<String> progress = new ArrayList<>();

        new VideoRenderer().renderHighlights(List.of(fight), List.of(path), settings,
                (highlight, highlights, frame, frames) -> progress.add(highlight + "/" + highlights + " " + frame + "/" + frames));

        assertEquals(31, progress.size());
        assertEquals("1/1 31/31", progress.get(30));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
                "stream=nb_read_frames", "-of", "csv=p=0", dir.resolve("out/highlight_1_combat.mp4").toString()).start();
        assertEquals("31", new String(probe.getInputStream().readAllBytes()).trim());

        assertThrows(IllegalArgumentException.class,
                () -> new VideoRenderer().renderHighlights(List.of(fight), List.of(), settings, null));
    }
}
