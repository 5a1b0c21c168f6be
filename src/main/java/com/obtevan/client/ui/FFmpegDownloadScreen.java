/*
 * Runs a four-phase prompt for fetching FFmpeg. The phase field picks both the buttons that
 * method_25426 builds and the branch that method_25394 draws. startDownload moves to DOWNLOADING,
 * rebuilds the buttons and starts the downloader. Its progress callback writes two volatile byte
 * counters, which the progress bar and text read on each draw. When the download future finishes,
 * a callback on the client executor sets COMPLETE or ERROR and rebuilds the buttons again. A
 * download still running is cancelled through the Cancel button or in method_25432.
 */
package com.obtevan.client.ui;

import com.obtevan.client.render.FFmpegDownloader;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen that offers to download FFmpeg automatically and shows progress.
 *
 * <p>Layout states:</p>
 * <ol>
 *   <li><b>Confirm</b> — download prompt + [Download] [Cancel] buttons</li>
 *   <li><b>Downloading</b> — Progress bar, downloaded size, cancel button</li>
 *   <li><b>Complete</b> — completion message + [Done]</li>
 *   <li><b>Error</b> — Error message + [Close]</li>
 * </ol>
 *
 * @see FFmpegDownloader
 */
@Environment(EnvType.CLIENT)
public class FFmpegDownloadScreen extends class_437 {

    // Colors
    private static final int COLOR_BAR_BG = 0xFF212121;
    private static final int COLOR_BAR_BORDER = 0xFFA0A0A0;
    private static final int COLOR_BAR_FILL = 0xFF55FF55;
    private static final int COLOR_BAR_FILL_COMPLETE = 0xFFFFFF55;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_GRAY = 0xFFA0A0A0;
    private static final int COLOR_ERROR = 0xFFFF5555;

    // Layout
    private static final int BAR_WIDTH = 300;
    private static final int BAR_HEIGHT = 16;
    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 20;

    /**
     * The screen that returnToParent reinstates from every Cancel, Done and Close button.
     */
    private final class_437 parent;

    /**
     * Changed only by startDownload and its completion callback, and always followed by a rebuild
     * of the buttons so they match the new phase.
     */
    private Phase phase = Phase.CONFIRM;
    /**
     * Set only when the download future completes with false; renderError draws no message text
     * while it is null.
     */
    private String errorMessage;

    private final FFmpegDownloader downloader = new FFmpegDownloader();
    private CompletableFuture<Boolean> downloadFuture;
    /**
     * These are volatile because the progress callback passed to downloadAsync writes them while
     * rendering reads them. totalBytes stays -1 until a size is reported, and any value of zero or
     * less is shown as 0% with "?" as the total.
     */
    private volatile long bytesDownloaded = 0;
    private volatile long totalBytes = -1;

    /**
     * Reassigned on every rebuild and left null in phases that have no button in that role.
     */
    private class_4185 primaryButton;
    private class_4185 secondaryButton;

    /**
     * Creates the FFmpeg download screen.
     *
     * @param parent the screen to return to
     */
    public FFmpegDownloadScreen(class_437 parent) {
        super(class_2561.method_43471("obtevan.ffmpeg.download_title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // Placed 50 pixels below the centre so the buttons sit under the bar and the size line,
        // which ends near centerY + 22 for a 16-pixel bar.
        int buttonY = this.field_22790 / 2 + 50;

        switch (phase) {
            case CONFIRM -> {
                // Two buttons side by side with a 10-pixel gap: with centerX 200, Download spans
                // 95 to 195 and Cancel spans 205 to 305.
                primaryButton = class_4185.method_46430(
                        class_2561.method_43471("obtevan.ffmpeg.download_button"),
                        button -> startDownload()
                ).method_46434(centerX - BUTTON_WIDTH - 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
                method_37063(primaryButton);

                secondaryButton = class_4185.method_46430(
                        class_2561.method_43471("obtevan.ffmpeg.cancel"),
                        button -> returnToParent()
                ).method_46434(centerX + 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
                method_37063(secondaryButton);
            }
            case DOWNLOADING -> {
                primaryButton = null;
                // The only button while downloading, centred at centerX - 50. It cancels the
                // download instead of just leaving the screen.
                secondaryButton = class_4185.method_46430(
                        class_2561.method_43471("obtevan.ffmpeg.cancel"),
                        button -> cancelDownload()
                ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
                method_37063(secondaryButton);
            }
            case COMPLETE -> {
                primaryButton = class_4185.method_46430(
                        class_2561.method_43471("obtevan.ffmpeg.done"),
                        button -> returnToParent()
                ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
                method_37063(primaryButton);
                secondaryButton = null;
            }
            case ERROR -> {
                primaryButton = class_4185.method_46430(
                        class_2561.method_43471("obtevan.ffmpeg.close"),
                        button -> returnToParent()
                ).method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
                method_37063(primaryButton);
                secondaryButton = null;
            }
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        super.method_25394(graphics, mouseX, mouseY, delta);

        class_310 mc = class_310.method_1551();
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        switch (phase) {
            case CONFIRM -> renderConfirm(graphics, mc, centerX, centerY);
            case DOWNLOADING -> renderDownloading(graphics, mc, centerX, centerY);
            case COMPLETE -> renderComplete(graphics, mc, centerX, centerY);
            case ERROR -> renderError(graphics, mc, centerX, centerY);
        }
    }

    private void renderConfirm(class_332 graphics, class_310 mc, int centerX, int centerY) {
        class_2561 title = class_2561.method_43471("obtevan.ffmpeg.download_title");
        graphics.method_27534(mc.field_1772, title, centerX, centerY - 40, COLOR_WHITE);

        String sizeEstimate = FFmpegDownloader.getDownloadSizeEstimate();
        class_2561 prompt = class_2561.method_43469("obtevan.ffmpeg.download_prompt", sizeEstimate);
        graphics.method_27534(mc.field_1772, prompt, centerX, centerY - 20, COLOR_GRAY);
    }

    private void renderDownloading(class_332 graphics, class_310 mc, int centerX, int centerY) {
        class_2561 title = class_2561.method_43471("obtevan.ffmpeg.downloading");
        graphics.method_27534(mc.field_1772, title, centerX, centerY - 40, COLOR_WHITE);

        // Progress bar
        int barX = centerX - BAR_WIDTH / 2;
        int barY = centerY - BAR_HEIGHT / 2;
        renderProgressBar(graphics, barX, barY);

        // Percentage text
        float pct = totalBytes > 0 ? (float) bytesDownloaded / totalBytes * 100f : 0;
        String percentText = String.format("%.0f%%", pct);
        graphics.method_25300(mc.field_1772, percentText, centerX, barY + (BAR_HEIGHT - mc.field_1772.field_2000) / 2, COLOR_WHITE);

        // Download info (size progress)
        class_2561 sizeInfo = class_2561.method_43469("obtevan.ffmpeg.download_progress",
                formatBytes(bytesDownloaded),
                totalBytes > 0 ? formatBytes(totalBytes) : "?");
        graphics.method_27534(mc.field_1772, sizeInfo, centerX, barY + BAR_HEIGHT + 6, COLOR_GRAY);
    }

    private void renderComplete(class_332 graphics, class_310 mc, int centerX, int centerY) {
        class_2561 title = class_2561.method_43471("obtevan.ffmpeg.download_complete");
        graphics.method_27534(mc.field_1772, title, centerX, centerY - 40, COLOR_BAR_FILL_COMPLETE);

        // Full progress bar
        int barX = centerX - BAR_WIDTH / 2;
        int barY = centerY - BAR_HEIGHT / 2;
        // The full bar is drawn here without renderProgressBar, so it shows as full whatever the
        // last reported counters were.
        graphics.method_25294(barX - 1, barY - 1, barX + BAR_WIDTH + 1, barY + BAR_HEIGHT + 1, COLOR_BAR_BORDER);
        graphics.method_25294(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, COLOR_BAR_FILL_COMPLETE);

        String percentText = "100%";
        graphics.method_25300(mc.field_1772, percentText, centerX, barY + (BAR_HEIGHT - mc.field_1772.field_2000) / 2, COLOR_WHITE);
    }

    private void renderError(class_332 graphics, class_310 mc, int centerX, int centerY) {
        class_2561 title = class_2561.method_43471("obtevan.ffmpeg.download_title");
        graphics.method_27534(mc.field_1772, title, centerX, centerY - 40, COLOR_WHITE);

        if (errorMessage != null) {
            class_2561 errorComp = class_2561.method_43469("obtevan.ffmpeg.download_error", errorMessage);
            String errorStr = errorComp.getString();
            // Leaves a 20-pixel margin on each side. A message that is too wide is cut to maxWidth
            // minus the width of "..." and then "..." is appended, so the result still fits inside
            // maxWidth.
            int maxWidth = this.field_22789 - 40;
            if (mc.field_1772.method_1727(errorStr) > maxWidth) {
                errorStr = mc.field_1772.method_27523(errorStr, maxWidth - mc.field_1772.method_1727("...")) + "...";
            }
            graphics.method_25300(mc.field_1772, errorStr, centerX, centerY - 20, COLOR_ERROR);
        }
    }

    private void renderProgressBar(class_332 graphics, int x, int y) {
        // Border
        graphics.method_25294(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, COLOR_BAR_BORDER);
        // Background
        graphics.method_25294(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, COLOR_BAR_BG);
        // Fill
        float progress = totalBytes > 0 ? (float) bytesDownloaded / totalBytes : 0f;
        // The clamp keeps the fill inside the border even if the downloaded count goes past the
        // total. For example, 300 * 0.5 gives 150 pixels, while a tiny fraction truncates to 0 and
        // the fill rectangle is skipped.
        progress = Math.max(0f, Math.min(1f, progress));
        int fillWidth = (int) (BAR_WIDTH * progress);
        if (fillWidth > 0) {
            graphics.method_25294(x, y, x + fillWidth, y + BAR_HEIGHT, COLOR_BAR_FILL);
        }
    }

    /**
     * Starts the FFmpeg download asynchronously.
     */
    private void startDownload() {
        // The phase is switched and the buttons rebuilt before the download starts, so the Cancel
        // button and progress bar show at once.
        phase = Phase.DOWNLOADING;
        method_37067();
        method_25426();

        class_310 mc = class_310.method_1551();
        // The progress callback only stores the counters; the screen reads them on its next draw.
        downloadFuture = downloader.downloadAsync(mc.field_1697, (downloaded, total) -> {
            bytesDownloaded = downloaded;
            totalBytes = total;
        });

        // Passing mc as the executor runs this callback on the client's own thread, where the
        // phase change and the rebuild of the buttons take place.
        downloadFuture.thenAcceptAsync(success -> {
            if (success) {
                phase = Phase.COMPLETE;
            } else {
                phase = Phase.ERROR;
                errorMessage = "Download failed or was cancelled";
            }
            method_37067();
            method_25426();
        }, mc);
    }

    /**
     * Cancels the download and returns to parent.
     */
    private void cancelDownload() {
        // The downloader is told to stop before the parent screen is shown, so no transfer keeps
        // running behind it.
        downloader.cancel();
        returnToParent();
    }

    /**
     * Returns to the parent screen.
     */
    private void returnToParent() {
        class_310 mc = class_310.method_1551();
        mc.method_1507(parent);
    }

    @Override
    public void method_25432() {
        super.method_25432();
        // Stop a running download when the screen is closed
        if (phase == Phase.DOWNLOADING) {
            downloader.cancel();
        }
    }

    @Override
    public boolean method_25421() {
        return false; // ESC never closes this screen
    }

    private static String formatBytes(long bytes) {
        // Thresholds use 1024: 1023 gives "1023 B", 1536 gives "1.5 KB" and 5242880 gives "5.0
        // MB".
        if (bytes < 1024) return bytes + " B";
        if (bytes < 1024 * 1024) return String.format("%.1f KB", bytes / 1024.0);
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Download UI phases.
     */
    @Environment(EnvType.CLIENT)
    private enum Phase {
        /**
         * startDownload moves CONFIRM to DOWNLOADING, then the download result picks COMPLETE or
         * ERROR. No code moves back to CONFIRM.
         */
        CONFIRM,      // Show confirm/cancel
        DOWNLOADING,  // Show progress bar
        COMPLETE,     // Show success
        ERROR         // Show error message
    }
}
