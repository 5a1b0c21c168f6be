package com.obtevan.client.render;

import com.obtevan.ObteVanConstants;
import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;

/**
 * Configuration for a render operation.
 * Defines resolution, frame rate, codec, and quality settings.
 */
@Environment(EnvType.CLIENT)
public record RenderSettings(
        int width,
        int height,
        int fps,
        String codec,
        int crf,
        String preset,
        File outputDir
) {
    /**
     * Creates default render settings with sensible defaults.
     *
     * @param gameDir the Minecraft game directory (used for output path)
     * @return default render settings
     */
    public static RenderSettings defaults(File gameDir) {
        File exportDir = new File(gameDir, "obtevan_exports");
        // The export folder sits inside the given game directory. CRF 18 and preset "medium" are
        // passed as libx264 settings; in x264 a lower CRF means higher quality and larger files.
        return new RenderSettings(ObteVanConstants.DEFAULT_RENDER_WIDTH, ObteVanConstants.DEFAULT_RENDER_HEIGHT,
                ObteVanConstants.DEFAULT_RENDER_FPS, "libx264", ObteVanConstants.DEFAULT_CRF,
                ObteVanConstants.DEFAULT_PRESET, exportDir);
    }

    /**
     * Creates render settings matching the current window resolution.
     *
     * @param window   the Minecraft game window
     * @param outputDir the output directory
     * @return render settings based on window resolution
     */
    public static RenderSettings withWindow(class_1041 window, File outputDir) {
        // The first window value becomes width and the second becomes height. The frame rate,
        // codec, CRF and preset are the same as in defaults.
        return new RenderSettings(window.method_4489(), window.method_4506(),
                ObteVanConstants.DEFAULT_RENDER_FPS, "libx264", ObteVanConstants.DEFAULT_CRF,
                ObteVanConstants.DEFAULT_PRESET, outputDir);
    }

    /**
     * Gets the frame buffer size in bytes for a single BGRA frame.
     *
     * @return buffer size in bytes
     */
    public int frameSizeBytes() {
        // Computed in int arithmetic, so 1920x1080 gives 8,294,400 bytes. Sizes above 536,870,911
        // pixels overflow to a wrong or negative value.
        return width * height * 4; // 4 bytes per pixel (BGRA)
    }
}
