/*
 * Shows a review screen that lists analysed highlights, lets the player tick entries and pick an
 * output folder, and starts a video export of the ticked highlights or of the whole recording. A
 * boolean array holds one tick per highlight index. Clicks toggle single entries, the select-all
 * button flips the whole array, and each render pass draws the ticks and enables the export
 * buttons from them. Scrolling is a pixel offset clamped between zero and getMaxScrollOffset, and
 * drawing and click hit-testing use the same 24-pixel row stride. Each export runs a trial check,
 * then an FFmpeg check, then hands highlights, matching camera paths, window-based settings and
 * the last recording file to RenderCoordinator behind a progress screen.
 */
package com.obtevan.client.ui;

import com.obtevan.client.ObteVanClient;
import com.obtevan.client.ObteVanClientState;
import com.obtevan.client.camera.CameraDirector;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;
import com.obtevan.client.recording.RecordingManagerHolder;
import com.obtevan.client.render.FFmpegFinder;
import com.obtevan.client.render.RenderCoordinator;
import com.obtevan.client.render.RenderSettings;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Custom screen for reviewing highlights after analysis.
 *
 * Displays a scrollable list of highlights with checkboxes for selection,
 * a "Select All" toggle, Export Selected, Export Full Recording and Dismiss buttons,
 * and an output directory picker.
 *
 * Each highlight entry shows:
 * - #N index
 * - Category (color-coded)
 * - Description
 * - Score (color-coded: >= 7 yellow, >= 5 white, otherwise gray)
 * - Timestamp (M:SS format)
 *
 * Rendering uses fill() for backgrounds/checkboxes and
 * vanilla font for text. No rounded corners or soft shadows.
 */
@Environment(EnvType.CLIENT)
public class HighlightReviewScreen extends class_437 {

    // ── Layout constants ────────────────────────────────────────────────────────
    private static final int HEADER_HEIGHT = 30;
    /**
     * Rows repeat every ENTRY_HEIGHT plus ENTRY_PADDING, 24 pixels, and the last 2 pixels of each
     * stride are a gap that clicks ignore.
     */
    private static final int ENTRY_HEIGHT = 22;
    private static final int ENTRY_PADDING = 2;
    private static final int CHECKBOX_SIZE = 12;
    /**
     * The footer starts at field_22790 minus this value and holds three rows, at offsets 10
     * (format label), 30 (save-to path and browse button) and 50 (action buttons) from its top.
     */
    private static final int FOOTER_HEIGHT = 90;
    private static final int SIDE_MARGIN = 20;
    private static final int LIST_TOP_MARGIN = 40;

    // ── Colors ──────────────────────────────────────────────────────────────────
    private static final int COLOR_ENTRY_BG = 0x80000000;
    private static final int COLOR_ENTRY_HOVER = 0x80404040;
    private static final int COLOR_CHECKBOX_BORDER = 0xFFA0A0A0;
    private static final int COLOR_CHECKBOX_FILL = 0xFF55FF55;
    private static final int COLOR_CHECKBOX_BG = 0xFF212121;

    private static final int COLOR_SCORE_HIGH = 0xFFFFFF55;
    private static final int COLOR_SCORE_MED = 0xFFFFFFFF;
    private static final int COLOR_SCORE_LOW = 0xFFA0A0A0;

    private static final int COLOR_TIME = 0xFF55FFFF;
    private static final int COLOR_CATEGORY = 0xFF55FF55;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_GRAY = 0xFFA0A0A0;
    private static final int COLOR_LICENSE_OK = 0xFF55FF55;
    private static final int COLOR_LICENSE_WARN = 0xFFFF5555;

    // ── Fields ──────────────────────────────────────────────────────────────────
    private final List<Highlight> highlights;
    private final List<CameraPath> cameraPaths;
    private final long recordingDurationMs;
    /**
     * Drawing and click code index this by highlight position, so it must stay the same length as
     * highlights.
     */
    private final boolean[] selected;
    /**
     * Pixel offset of the list content, kept between zero and getMaxScrollOffset by the scroll
     * handler and by method_25426.
     */
    private int scrollOffset = 0;
    private class_4185 selectAllButton;
    private class_4185 exportButton;
    private class_4185 exportFullButton;
    private class_4185 dismissButton;
    private class_4185 browseButton;
    private class_4185 discordButton;
    /**
     * Starts at a Desktop folder chosen in the constructor and is replaced by the folder picker or
     * setOutputDirectory; each export reads it at click time.
     */
    private Path outputDirectory; // Editable output directory
    // ── Constructor ─────────────────────────────────────────────────────────────

    /**
     * Creates the Review Screen.
     *
     * @param highlights          The list of detected highlights
     * @param cameraPaths         The generated camera paths
     * @param recordingDurationMs The length of the recording in milliseconds
     */
    public HighlightReviewScreen(List<Highlight> highlights, List<CameraPath> cameraPaths, long recordingDurationMs) {
        super(class_2561.method_43471("obtevan.review.title"));
        // Null lists become empty lists, so the size checks and loops below never meet null.
        this.highlights = highlights != null ? highlights : List.of();
        this.cameraPaths = cameraPaths != null ? cameraPaths : List.of();
        this.recordingDurationMs = recordingDurationMs;
        // One flag per highlight. With no highlights the array is empty, so the select-all toggle
        // writes nothing and the export-selected button stays disabled.
        this.selected = new boolean[this.highlights.size()];

        // Default: all selected
        for (int i = 0; i < selected.length; i++) {
            selected[i] = true;
        }

        // Default output directory to Desktop (check OneDrive Desktop first)
        Path oneDriveDesktop = Path.of(System.getProperty("user.home"),
                "OneDrive", "Desktop");
        // The nested Desktop folder under the home directory is used when it exists; otherwise the
        // plain home Desktop path is used, even if that folder is absent.
        Path standardDesktop = Path.of(System.getProperty("user.home"),
                "Desktop");
        this.outputDirectory = Files.isDirectory(oneDriveDesktop) ? oneDriveDesktop : standardDesktop;
    }

    // ── Screen lifecycle ────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        int buttonWidth = 100;
        int buttonHeight = 20;
        int buttonSpacing = 6;
        int buttonY = this.field_22790 - FOOTER_HEIGHT + 50;
        int centerX = this.field_22789 / 2;
        // Four 100-pixel buttons with three 6-pixel gaps take 418 pixels, centred on field_22789;
        // for example, a width of 854 gives startX = 427 - 209 = 218.
        int totalButtonWidth = buttonWidth * 4 + buttonSpacing * 3;
        int startX = centerX - totalButtonWidth / 2;

        // Row 1 buttons: Select All / Export Selected / Export Full Recording / Dismiss
        this.selectAllButton = class_4185.method_46430(
                class_2561.method_43471("obtevan.review.select_all"),
                button -> toggleSelectAll()
        ).method_46434(startX, buttonY, buttonWidth, buttonHeight).method_46431();
        this.method_37063(selectAllButton);

        this.exportButton = class_4185.method_46430(
                class_2561.method_43471("obtevan.review.export_selected"),
                button -> exportSelected()
        ).method_46434(startX + buttonWidth + buttonSpacing, buttonY, buttonWidth, buttonHeight).method_46431();
        this.method_37063(exportButton);

        // Row 1 (continued): Export Full Recording button
        String durationStr = formatTime((int) recordingDurationMs);
        this.exportFullButton = class_4185.method_46430(
                class_2561.method_43469("obtevan.review.export_full", durationStr),
                button -> exportFullRecording()
        ).method_46434(startX + (buttonWidth + buttonSpacing) * 2, buttonY, buttonWidth, buttonHeight).method_46431();
        // Disabled when there is no recording or export is not allowed
        this.exportFullButton.field_22763 = recordingDurationMs > 0
                && ObteVanClientState.isExportAllowedForReview();
        this.method_37063(exportFullButton);

        this.dismissButton = class_4185.method_46430(
                class_2561.method_43471("obtevan.review.dismiss"),
                button -> this.method_25419()
        ).method_46434(startX + (buttonWidth + buttonSpacing) * 3, buttonY, buttonWidth, buttonHeight).method_46431();
        this.method_37063(dismissButton);

        // Output directory browse button
        int browseY = this.field_22790 - FOOTER_HEIGHT + 30;
        // Placed at field_22789 minus 80 and 50 pixels wide, it ends 10 pixels inside the list's
        // right edge. Its x position also limits how wide the path text drawn in render can be.
        this.browseButton = class_4185.method_46430(
                class_2561.method_43471("obtevan.review.browse"),
                button -> browseOutputDirectory()
        ).method_46434(this.field_22789 - SIDE_MARGIN - 60, browseY, 50, buttonHeight).method_46431();
        this.method_37063(browseButton);

        // "Join Discord" button — only shown when export is blocked
        int discordBtnWidth = 140;
        int discordY = this.field_22790 / 2 + 16;
        this.discordButton = class_4185.method_46430(
                class_2561.method_43471("obtevan.review.join_discord"),
                button -> {
                    try {
                        class_156.method_668().method_673(
                                new URI("https://invite.example/community"));
                    } catch (Exception ignored) {}
                }
        ).method_46434(this.field_22789 / 2 - discordBtnWidth / 2, discordY, discordBtnWidth, buttonHeight).method_46431();
        // Visible only when export is not permitted
        this.discordButton.field_22764 = !ObteVanClientState.isExportAllowedForReview();
        this.method_37063(discordButton);

        // Clamp scroll offset
        scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScrollOffset()));
    }

    /**
     * Draws the header, the clipped list, the optional locked overlay, the scrollbar and the
     * footer, then refreshes button states. The overlay comes after the rows so it covers them.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        class_310 mc = class_310.method_1551();

        // ── Header ──
        String headerText = class_2561.method_43469("obtevan.review.header", highlights.size()).getString();
        graphics.method_25300(mc.field_1772, headerText, this.field_22789 / 2, 10, COLOR_WHITE);

        // ── Highlight list ──
        int listTop = LIST_TOP_MARGIN;
        // The list band runs from LIST_TOP_MARGIN down to the footer top, and the hover, click and
        // scroll code use these same bounds.
        int listBottom = this.field_22790 - FOOTER_HEIGHT;
        int listLeft = SIDE_MARGIN;
        int listRight = this.field_22789 - SIDE_MARGIN;

        // Enable scissor for scrolling
        graphics.method_44379(listLeft, listTop, listRight, listBottom);

        // Entry i starts at listTop + i * 24 - scrollOffset; with scrollOffset 30, entry 2 starts
        // at 40 + 48 - 30 = 58.
        int entryY = listTop - scrollOffset;
        for (int i = 0; i < highlights.size(); i++) {
            int currentY = entryY + i * (ENTRY_HEIGHT + ENTRY_PADDING);

            // Skip entries outside visible area
            if (currentY + ENTRY_HEIGHT < listTop || currentY > listBottom) {
                continue;
            }

            Highlight h = highlights.get(i);
            // The extra band test keeps rows scrolled under the header or footer from lighting up
            // while the pointer is outside the clipped area.
            boolean hovered = mouseX >= listLeft && mouseX <= listRight
                    && mouseY >= currentY && mouseY <= currentY + ENTRY_HEIGHT
                    && mouseY >= listTop && mouseY <= listBottom;

            // ── Entry background ──
            int bgColor = hovered ? COLOR_ENTRY_HOVER : COLOR_ENTRY_BG;
            graphics.method_25294(listLeft, currentY, listRight, currentY + ENTRY_HEIGHT, bgColor);

            // ── Checkbox ──
            int cbX = listLeft + 6;
            // Centres the 12-pixel box in the 22-pixel row, 5 pixels from its top.
            int cbY = currentY + (ENTRY_HEIGHT - CHECKBOX_SIZE) / 2;
            renderCheckbox(graphics, cbX, cbY, selected[i]);

            // ── Index ──
            int textY = currentY + (ENTRY_HEIGHT - mc.field_1772.field_1761) / 2;
            int contentX = cbX + CHECKBOX_SIZE + 6;
            String indexText = "#" + (i + 1);
            graphics.method_25303(mc.field_1772, indexText, contentX, textY, COLOR_WHITE);
            int indexWidth = mc.field_1772.method_1727(indexText);

            // ── Category ──
            int catX = contentX + indexWidth + 8;
            String category = h.category();
            graphics.method_25303(mc.field_1772, category, catX, textY, COLOR_CATEGORY);
            int catWidth = mc.field_1772.method_1727(category);

            // ── Description (truncated if needed) ──
            int descX = catX + catWidth + 8;
            // Keeps 90 pixels on the right for the time at listRight - 80 and the score at
            // listRight - 30.
            int descMaxWidth = listRight - descX - 80 - 10; // reserve space for score + time
            String desc = h.description();
            // A long description is cut short enough to leave room for "..." and then gets "..."
            // appended. When descMaxWidth is zero or negative, as on a very narrow window, the
            // text is drawn untrimmed.
            if (mc.field_1772.method_1727(desc) > descMaxWidth && descMaxWidth > 0) {
                desc = mc.field_1772.method_27523(desc, descMaxWidth - mc.field_1772.method_1727("...")) + "...";
            }
            graphics.method_25303(mc.field_1772, desc, descX, textY, COLOR_GRAY);

            // ── Timestamp (M:SS) ──
            String timeStr = formatTime(h.peakTime());
            int timeX = listRight - 80;
            graphics.method_25303(mc.field_1772, timeStr, timeX, textY, COLOR_TIME);

            // ── Score (color-coded) ──
            String scoreStr = String.format("%.1f", h.score());
            // The thresholds are inclusive: 7.0 counts as high, 6.9 as medium and 4.9 as low.
            int scoreColor = h.score() >= 7.0 ? COLOR_SCORE_HIGH
                    : h.score() >= 5.0 ? COLOR_SCORE_MED : COLOR_SCORE_LOW;
            int scoreX = listRight - 30;
            graphics.method_25303(mc.field_1772, scoreStr, scoreX, textY, scoreColor);
        }

        // Ends the list clip so the overlay, scrollbar and footer are drawn outside it.
        graphics.method_44380();

        // ── Locked overlay — shown when export is not permitted ──────────────────
        if (!ObteVanClientState.isExportAllowedForReview()) {
            // Semi-transparent overlay over the highlight list
            graphics.method_25294(listLeft, listTop, listRight, listBottom, 0xC0000000);

            // Message centred in the list area
            int centreY = (listTop + listBottom) / 2;

            graphics.method_27534(mc.field_1772,
                    class_2561.method_43471("obtevan.review.license_expired_title"),
                    this.field_22789 / 2, centreY - 16, COLOR_WHITE);
            graphics.method_27534(mc.field_1772,
                    class_2561.method_43471("obtevan.review.license_expired_body"),
                    this.field_22789 / 2, centreY, COLOR_GRAY);
        }

        // ── Scrollbar ──
        int totalContentHeight = highlights.size() * (ENTRY_HEIGHT + ENTRY_PADDING);
        int visibleHeight = listBottom - listTop;
        if (totalContentHeight > visibleHeight) {
            // The thumb height is the visible fraction of the band, at least 10 pixels: 170
            // visible over 240 of content gives 120. Its top moves in proportion to the scroll, so
            // scrollOffset 35 of a maximum 70 puts it (170 - 120) / 2 = 25 pixels below listTop.
            int scrollBarHeight = Math.max(10, (int) ((float) visibleHeight / totalContentHeight * visibleHeight));
            int maxScroll = getMaxScrollOffset();
            int scrollBarY = listTop + (maxScroll > 0
                    ? (int) ((float) scrollOffset / maxScroll * (visibleHeight - scrollBarHeight))
                    : 0);
            graphics.method_25294(listRight - 3, scrollBarY, listRight, scrollBarY + scrollBarHeight, 0x80FFFFFF);
        }

        // ── Output format label ──
        int outputFormatY = this.field_22790 - FOOTER_HEIGHT + 10;
        class_2561 mp4Label = class_2561.method_43471("obtevan.review.output_format");
        graphics.method_27535(mc.field_1772, mp4Label, SIDE_MARGIN, outputFormatY, COLOR_WHITE);

        // ── Output directory label ──
        int outputY = this.field_22790 - FOOTER_HEIGHT + 30;
        class_2561 saveToLabel = class_2561.method_43471("obtevan.review.save_to");
        graphics.method_27535(mc.field_1772, saveToLabel, SIDE_MARGIN, outputY + 5, COLOR_WHITE);

        // Show truncated path
        int pathX = SIDE_MARGIN + mc.field_1772.method_27525(saveToLabel) + 4;
        // Reads browseButton, so method_25426 must have created it before the first render.
        int pathMaxWidth = browseButton.method_46426() - pathX - 6;
        String pathStr = outputDirectory.toString();
        if (mc.field_1772.method_1727(pathStr) > pathMaxWidth && pathMaxWidth > 0) {
            // Show end of path with leading "..."
            String reversed = new StringBuilder(pathStr).reverse().toString();
            String truncated = mc.field_1772.method_27523(reversed, pathMaxWidth - mc.field_1772.method_1727("..."));
            pathStr = "..." + new StringBuilder(truncated).reverse();
        }
        graphics.method_25303(mc.field_1772, pathStr, pathX, outputY + 5, COLOR_GRAY);

        // ── Update button states ──
        boolean exportAllowed = ObteVanClientState.isExportAllowedForReview();

        // Export Selected: disabled if nothing is checked OR if licence not active
        int selectedCount = getSelectedCount();
        this.exportButton.field_22763 = selectedCount > 0 && exportAllowed;

        // Export Full: disabled if no recording OR if licence not active
        this.exportFullButton.field_22763 = recordingDurationMs > 0 && exportAllowed;

        // Discord button: visible only when export is NOT permitted
        if (this.discordButton != null) {
            this.discordButton.field_22764 = !exportAllowed;
        }

        // Dismiss is always enabled.
    }

    /**
     * Renders a simple checkbox using fill() — rectangular, no rounded corners.
     */
    private void renderCheckbox(class_332 graphics, int x, int y, boolean checked) {
        // Border
        graphics.method_25294(x, y, x + CHECKBOX_SIZE, y + CHECKBOX_SIZE, COLOR_CHECKBOX_BORDER);
        // Background
        graphics.method_25294(x + 1, y + 1, x + CHECKBOX_SIZE - 1, y + CHECKBOX_SIZE - 1, COLOR_CHECKBOX_BG);
        // Fill if checked
        if (checked) {
            // The fill stops 2 pixels in, leaving a 1-pixel dark ring between the border and the
            // green square.
            graphics.method_25294(x + 2, y + 2,
                    x + CHECKBOX_SIZE - 2, y + CHECKBOX_SIZE - 2, COLOR_CHECKBOX_FILL);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Let buttons handle clicks first
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }

        // Check if click is on a highlight entry
        int listTop = LIST_TOP_MARGIN;
        int listBottom = this.field_22790 - FOOTER_HEIGHT;
        int listLeft = SIDE_MARGIN;
        int listRight = this.field_22789 - SIDE_MARGIN;

        if (mouseX >= listLeft && mouseX <= listRight && mouseY >= listTop && mouseY <= listBottom) {
            // Converts the pointer to content coordinates, then to a row. For example, mouseY 100
            // with scrollOffset 0 gives 60, which is row 60 / 24 = 2 (the third entry) at offset
            // 12, so that entry toggles. Offsets 22 and 23 fall in the padding and are ignored.
            int relativeY = (int) mouseY - listTop + scrollOffset;
            int entryIndex = relativeY / (ENTRY_HEIGHT + ENTRY_PADDING);
            int withinEntry = relativeY % (ENTRY_HEIGHT + ENTRY_PADDING);

            // A click below the last entry yields an index past the end and is not consumed.
            if (entryIndex >= 0 && entryIndex < highlights.size() && withinEntry < ENTRY_HEIGHT) {
                selected[entryIndex] = !selected[entryIndex];
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int listTop = LIST_TOP_MARGIN;
        int listBottom = this.field_22790 - FOOTER_HEIGHT;

        // Only the vertical band is tested, so the wheel also scrolls the list over the side
        // margins. Each notch moves one 24-pixel stride, and positive amounts move toward the top.
        if (mouseY >= listTop && mouseY <= listBottom) {
            scrollOffset -= (int) (verticalAmount * (ENTRY_HEIGHT + ENTRY_PADDING));
            scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScrollOffset()));
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────────

    private int getMaxScrollOffset() {
        // For example, a field_22790 of 300 leaves 300 - 90 - 40 = 170 visible pixels. Ten
        // highlights need 240, so the maximum offset is 70; a list that fits gives 0.
        int totalHeight = highlights.size() * (ENTRY_HEIGHT + ENTRY_PADDING);
        int visibleHeight = (this.field_22790 - FOOTER_HEIGHT) - LIST_TOP_MARGIN;
        return Math.max(0, totalHeight - visibleHeight);
    }

    private void toggleSelectAll() {
        // If all are selected, deselect all; otherwise select all
        boolean allSelected = true;
        // An empty array counts as all selected, so the toggle then writes nothing.
        for (boolean s : selected) {
            if (!s) {
                allSelected = false;
                break;
            }
        }
        boolean newValue = !allSelected;
        for (int i = 0; i < selected.length; i++) {
            selected[i] = newValue;
        }
    }

    private int getSelectedCount() {
        int count = 0;
        for (boolean s : selected) {
            if (s) count++;
        }
        return count;
    }

    private void exportSelected() {
        // Check trial exhaustion -- show upgrade popup

        if (ObteVanClientState.isTrialForReview()
                && ObteVanClientState.getReviewSessionsRemaining() <= 0) {
            class_310.method_1551().method_1507(
                    new TrialExhaustedScreen(this));
            return;
        }
        // Filter to selected highlights
        List<Highlight> selectedHighlights = new ArrayList<>();
        List<CameraPath> selectedPaths = new ArrayList<>();
        for (int i = 0; i < highlights.size(); i++) {
            if (selected[i]) {
                Highlight h = highlights.get(i);
                selectedHighlights.add(h);
                // Find matching camera path by highlight ID
                for (CameraPath path : cameraPaths) {
                    if (path.getHighlightId().equals(h.id())) {
                        selectedPaths.add(path);
                        break;
                    }
                }
            }
        }

        // Guards direct calls; the button itself is disabled whenever the tick count is zero.
        if (selectedHighlights.isEmpty()) {
            return;
        }

        // Check FFmpeg availability — if not found, open the download screen instead
        if (!FFmpegFinder.isAvailable()) {
            ObteVanClient.LOGGER.info("[ReviewUI] FFmpeg not found — opening download screen");
            class_310 mc = class_310.method_1551();
            mc.method_1507(new FFmpegDownloadScreen(this));
            return;
        }

        ObteVanClient.LOGGER.info("[ReviewUI] Export requested for {} highlights, output: {}",
                selectedHighlights.size(), outputDirectory);

        // Use current window dimensions
        class_310 mc = class_310.method_1551();
        // Captured at click time from the current window and the current outputDirectory.
        RenderSettings settings = RenderSettings.withWindow(mc.method_22683(), outputDirectory.toFile());

        // Get the .brm file path for replay rendering
        Path brmPath = null;
        var mgr = RecordingManagerHolder.get();
        if (mgr != null) {
            brmPath = mgr.getLastRecordingFile();
        }
        ObteVanClient.LOGGER.info("[ReviewUI] Using .brm file for replay: {}",
                brmPath != null ? brmPath.getFileName() : "none");

        // Show render progress screen and start the coordinator
        RenderProgressScreen progressScreen = new RenderProgressScreen(selectedHighlights.size());
        // The same progress screen is made current and handed to the coordinator, sized by the
        // number of highlights to render.
        mc.method_1507(progressScreen);
        RenderCoordinator.getInstance().start(selectedHighlights, selectedPaths, settings, progressScreen, brmPath);
    }

    /**
     * Exports the full recording as a single video file.
     */
    private void exportFullRecording() {
        // Check trial exhaustion -- show upgrade popup

        if (ObteVanClientState.isTrialForReview()
                && ObteVanClientState.getReviewSessionsRemaining() <= 0) {
            class_310.method_1551().method_1507(
                    new TrialExhaustedScreen(this));
            return;
        }
        if (!FFmpegFinder.isAvailable()) {
            ObteVanClient.LOGGER.info("[ReviewUI] FFmpeg not found — opening download screen");
            class_310 mc = class_310.method_1551();
            mc.method_1507(new FFmpegDownloadScreen(this));
            return;
        }
        // Wraps the whole recording as one synthetic highlight so it goes through the same
        // camera-path generation and coordinator as a normal export. A 90000 ms recording passes
        // 45000 and 90000 as its two time values.
        Highlight fullHighlight = new Highlight(
                "full_recording",
                0.0,
                (int) (recordingDurationMs / 2),
                0,
                (int) recordingDurationMs,
                "full_recording",
                "Full recording export",
                List.of(),
                -1,
                0.0, 0.0, 0.0
        );
        CameraDirector director =
                new CameraDirector();
        // Paths are generated with a fresh EntityPositionTracker; if none come back, the
        // coordinator gets an empty path list.
        List<CameraPath> generatedPaths = director.generatePaths(
                List.of(fullHighlight),
                new EntityPositionTracker()
        );
        CameraPath fullCameraPath = generatedPaths.isEmpty() ? null : generatedPaths.get(0);

        ObteVanClient.LOGGER.info("[ReviewUI] Export Full requested, duration: {}ms, output: {}",
                recordingDurationMs, outputDirectory);

        // Use current window dimensions
        class_310 mc = class_310.method_1551();
        RenderSettings settings = RenderSettings.withWindow(mc.method_22683(), outputDirectory.toFile());

        // Get the .brm file path for replay rendering
        Path brmPath = null;
        var mgr = RecordingManagerHolder.get();
        if (mgr != null) {
            brmPath = mgr.getLastRecordingFile();
        }

        RenderProgressScreen progressScreen = new RenderProgressScreen(1);
        mc.method_1507(progressScreen);
        RenderCoordinator.getInstance().start(List.of(fullHighlight),
                fullCameraPath == null ? List.of() : List.of(fullCameraPath), settings, progressScreen, brmPath);
    }

    private void browseOutputDirectory() {
        try {
            // The dialog opens at the current folder, and a null result, as when the picker is
            // cancelled, leaves outputDirectory unchanged.
            String selectedPath = TinyFileDialogs.tinyfd_selectFolderDialog(
                    "Select Output Directory", outputDirectory.toString());
            if (selectedPath != null) {
                outputDirectory = Path.of(selectedPath);
                ObteVanClient.LOGGER.info("[ReviewUI] Output directory changed to: {}", outputDirectory);
            }
        } catch (Exception e) {
            // Any failure while opening the picker is logged and the previous folder is kept.
            ObteVanClient.LOGGER.error("[ReviewUI] Failed to open directory picker", e);
        }
    }

    /**
     * Formats milliseconds to M:SS format.
     */
    private static String formatTime(int timeMs) {
        // Integer division drops partial seconds, and minutes are never wrapped into hours: 125999
        // ms gives 2:05 and 3725000 ms gives 62:05.
        int totalSeconds = timeMs / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    // ── Public accessors ────────────────────────────────────────────────────────

    /**
     * Returns the current output directory.
     */
    public Path getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * Sets the output directory.
     */
    public void setOutputDirectory(Path path) {
        // Render and both export paths read the field directly, so the new path shows on the next
        // frame and is used by the next export.
        this.outputDirectory = path;
    }

    /**
     * Returns the highlights.
     */
    public List<Highlight> getHighlights() {
        // Returns the stored list itself, or the empty list when the constructor got null.
        return highlights;
    }

    /**
     * Returns the camera paths.
     */
    public List<CameraPath> getCameraPaths() {
        return cameraPaths;
    }
}
