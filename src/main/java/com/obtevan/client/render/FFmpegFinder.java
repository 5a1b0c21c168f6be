package com.obtevan.client.render;

import java.io.File;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates the FFmpeg executable.
 * <p>
 * Search order:
 * <ol>
 *   <li>Bundled binary in {@code <minecraft>/ffmpeg/bin/}</li>
 *   <li>System PATH</li>
 *   <li>Common install locations (non-Windows only)</li>
 * </ol>
 * </p>
 */
@Environment(EnvType.CLIENT)
public class FFmpegFinder {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Render");
    private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().contains("win");
    /**
     * Both fields are plain statics. A null result is cached too, so a failed search is not
     * retried until clearCache.
     */
    private static String cachedPath = null;
    private static boolean searched = false;

    /**
     * Finds the FFmpeg executable path. The result is cached after the first search.
     *
     * @return the path or command name of ffmpeg, or {@code null} if not found
     */
    public static String find() {
        if (searched) return cachedPath;
        // Set before searching so that every exit path, including not found, marks the search as
        // done.
        searched = true;

        // 1. Bundled in game directory
        try {
            File gameDir = class_310.method_1551().field_1697;
            String binaryName = IS_WINDOWS ? "ffmpeg.exe" : "ffmpeg";
            File bundled = new File(gameDir, "ffmpeg" + File.separator + "bin" + File.separator + binaryName);
            // Requires a regular file with execute permission; otherwise the PATH check runs.
            if (bundled.isFile() && bundled.canExecute()) {
                cachedPath = bundled.getAbsolutePath();
                LOGGER.info("Found bundled FFmpeg: {}", cachedPath);
                return cachedPath;
            }
        } catch (Exception e) {
            LOGGER.debug("Could not check bundled FFmpeg location: {}", e.getMessage());
        }

        // 2. System PATH
        try {
            String command = IS_WINDOWS ? "ffmpeg.exe" : "ffmpeg";
            // exec throws IOException when the command cannot be found. A non-zero exit also falls
            // through to the next step.
            Process process = Runtime.getRuntime().exec(new String[]{command, "-version"});
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                // Stores the bare command name rather than an absolute path, so it is resolved
                // through PATH when launched.
                cachedPath = command;
                LOGGER.info("Found FFmpeg on system PATH");
                return cachedPath;
            }
        } catch (IOException | InterruptedException e) {
            LOGGER.debug("FFmpeg not found on system PATH");
        }

        // 3. Common install locations
        if (!IS_WINDOWS) {
            String[] commonPaths = {
                "/usr/local/bin/ffmpeg",
                "/usr/bin/ffmpeg",
                "/opt/homebrew/bin/ffmpeg",
                "/usr/local/Cellar/ffmpeg"
            };
            for (String path : commonPaths) {
                File file = new File(path);
                if (file.isFile() && file.canExecute()) {
                    cachedPath = path;
                    LOGGER.info("Found FFmpeg at common location: {}", cachedPath);
                    return cachedPath;
                }
            }
        }

        LOGGER.warn("FFmpeg not found. Video export will not be available.");
        return null;
    }

    /**
     * Checks whether FFmpeg is available, using the cached search result if present.
     *
     * @return true if FFmpeg can be found
     */
    public static boolean isAvailable() {
        return find() != null;
    }

    /**
     * Clears the cached path so the next call to {@link #find()} re-searches.
     */
    public static void clearCache() {
        cachedPath = null;
        searched = false;
    }
}
