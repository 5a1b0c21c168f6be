/*
 * Lists the .brm files in the obtevan_recordings folder under mc.field_1697 as a scrollable table
 * showing each file's date, duration and size, and deletes a file when its row's delete column is
 * clicked. method_25426 rebuilds the entries list from disk and adds two footer buttons.
 * method_25394 draws rows from that list, shifted up by scrollOffset, and method_25402 and
 * method_25401 use the same scrollOffset and row geometry. Drawing and hit-testing take row
 * positions from the same constants, so changing ENTRY_HEIGHT or ENTRY_PADDING moves both
 * together. Each change to the list or the scroll is followed by clamping scrollOffset into
 * 0..getMaxScrollOffset().
 */
package com.obtevan.client.ui;

import com.obtevan.client.ObteVanClient;
import com.obtevan.client.format.BrmFile;
import com.obtevan.client.format.BrmMetadata;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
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

/**
 * Screen for managing ObteVan recordings. Displays all .brm files in the
 * recordings directory with metadata and allows deletion.
 */
@Environment(EnvType.CLIENT)
public class RecordingManagementScreen extends class_437 {

	/**
	 * Each row takes ENTRY_HEIGHT plus ENTRY_PADDING, a 30-pixel stride. Rows start at
	 * LIST_TOP_MARGIN (40), and the list area ends FOOTER_HEIGHT above the bottom edge.
	 */
	private static final int HEADER_HEIGHT = 30;
	private static final int ENTRY_HEIGHT = 28;
	private static final int ENTRY_PADDING = 2;
	private static final int FOOTER_HEIGHT = 40;
	private static final int SIDE_MARGIN = 20;
	private static final int DELETE_BUTTON_WIDTH = 50;
	private static final int DELETE_BUTTON_HEIGHT = 16;
	private static final int LIST_TOP_MARGIN = HEADER_HEIGHT + 10;

	// Colors
	private static final int COLOR_ENTRY_BG = 0x80000000;       // Semi-transparent dark
	private static final int COLOR_ENTRY_HOVER = 0x80404040;    // Lighter on hover
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_GRAY = 0xFFA0A0A0;
	private static final int COLOR_FILENAME = 0xFF55FFFF;       // Aqua
	private static final int COLOR_DATE = 0xFFFFFF55;           // Yellow
	private static final int COLOR_SIZE = 0xFFA0A0A0;           // Gray
	private static final int COLOR_EMPTY = 0xFF808080;          // Dark gray

	private final class_437 parent;
	private final Path recordingsDir;
	/**
	 * Rebuilt from disk by loadRecordings and sorted newest first; its indexes are the row numbers
	 * used by both drawing and click handling.
	 */
	private List<RecordingEntry> entries = new ArrayList<>();
	/**
	 * Pixels the list is scrolled down, kept between 0 and getMaxScrollOffset(). As a field it
	 * survives method_25426 running again, and there it is clamped to the reloaded list.
	 */
	private int scrollOffset = 0;
	/**
	 * Formats modification times to the minute in the JVM's default time zone.
	 */
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
		.withZone(ZoneId.systemDefault());

	private class_4185 openFolderButton;
	private class_4185 backButton;

	public RecordingManagementScreen(class_437 parent) {
		super(class_2561.method_43471("obtevan.recordings.title"));
		this.parent = parent;

		class_310 mc = class_310.method_1551();
		// The folder may not exist yet; loadRecordings treats that as an empty list, and
		// openRecordingsFolder creates it.
		this.recordingsDir = mc.field_1697.toPath().resolve("obtevan_recordings");
	}

	@Override
	protected void method_25426() {
		// Reloading on each call keeps the list in step with the files on disk. It must run before
		// the clamp at the end, because that clamp depends on the entry count.
		loadRecordings();

		int centerX = this.field_22789 / 2;
		// Both footer buttons sit 30 pixels above the bottom edge (FOOTER_HEIGHT 40 minus 10).
		// They are 100 wide, one starting 110 left of center and one 10 right of it, which leaves
		// a 20-pixel gap.
		int footerY = this.field_22790 - FOOTER_HEIGHT + 10;

		// Open recordings folder button
		this.openFolderButton = class_4185.method_46430(
			class_2561.method_43471("obtevan.recordings.open_folder"),
			button -> openRecordingsFolder()
		)
			.method_46434(centerX - 110, footerY, 100, 20)
			.method_46431();
		this.method_37063(openFolderButton);

		// Back button (RIGHT of center)
		this.backButton = class_4185.method_46430(
			class_2561.method_43471("obtevan.recordings.back"),
			button -> this.method_25419()
		)
			.method_46434(centerX + 10, footerY, 100, 20)
			.method_46431();
		this.method_37063(backButton);

		// Clamp scroll offset
		this.scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScrollOffset()));
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);

		class_310 mc = class_310.method_1551();

		// Header: "Recordings (N)"
		class_2561 titleComponent = class_2561.method_43469("obtevan.recordings.header", entries.size());
		context.method_27534(mc.field_1772, titleComponent, this.field_22789 / 2, 10, COLOR_WHITE);

		// Calculate list area bounds
		int listTop = LIST_TOP_MARGIN;
		int listBottom = this.field_22790 - FOOTER_HEIGHT;
		int listLeft = SIDE_MARGIN;
		int listRight = this.field_22789 - SIDE_MARGIN;

		// With no entries only the empty message is drawn; returning here also skips the scroll
		// bar and the method_44379/method_44380 pair.
		if (entries.isEmpty()) {
			// Empty state message
			class_2561 emptyMsg = class_2561.method_43471("obtevan.recordings.empty");
			context.method_27534(mc.field_1772, emptyMsg, this.field_22789 / 2, this.field_22790 / 2, COLOR_EMPTY);
			return;
		}

		// Enable scissor for scrollable list
		context.method_44379(listLeft, listTop, listRight, listBottom);

		// Render entries
		int entryY = listTop - scrollOffset;
		for (int i = 0; i < entries.size(); i++) {
			// Row i starts i * 30 pixels below the scrolled list top; e.g. with scrollOffset 70,
			// row 3 starts at 40 - 70 + 90 = 60.
			int currentY = entryY + i * (ENTRY_HEIGHT + ENTRY_PADDING);

			// Skip entries that are fully outside the visible area
			if (currentY + ENTRY_HEIGHT < listTop || currentY > listBottom) {
				continue;
			}

			RecordingEntry entry = entries.get(i);
			// Hover also requires the pointer inside the list's vertical bounds, so a row partly
			// scrolled past listTop or listBottom is not highlighted from outside the list.
			boolean isHovered = mouseX >= listLeft && mouseX <= listRight
				&& mouseY >= currentY && mouseY <= currentY + ENTRY_HEIGHT
				&& mouseY >= listTop && mouseY <= listBottom;

			// Entry background
			int bgColor = isHovered ? COLOR_ENTRY_HOVER : COLOR_ENTRY_BG;
			context.method_25294(listLeft, currentY, listRight, currentY + ENTRY_HEIGHT, bgColor);

			// Filename (aqua, left side)
			int textY = currentY + (ENTRY_HEIGHT - mc.field_1772.field_2000) / 2;
			// Text is centered vertically in the row by half of ENTRY_HEIGHT minus field_2000.
			// Columns are fixed offsets from listLeft: name at 6, date at 220, duration at 350 and
			// size at 430.
			context.method_25303(mc.field_1772, entry.filename, listLeft + 6, textY, COLOR_FILENAME);

			// Date
			int dateX = listLeft + 220;
			context.method_25303(mc.field_1772, entry.dateStr, dateX, textY, COLOR_DATE);

			// Duration
			int durationX = dateX + 130;
			context.method_25303(mc.field_1772, entry.durationStr, durationX, textY, COLOR_GRAY);

			// File size
			int sizeX = durationX + 80;
			context.method_25303(mc.field_1772, entry.sizeStr, sizeX, textY, COLOR_SIZE);

			// Delete button
			int deleteBtnX = listRight - DELETE_BUTTON_WIDTH - 6;
			// The delete box is right-aligned 6 pixels inside listRight and centered vertically:
			// (28 - 16) / 2 = 6 pixels down. method_25402 recomputes the same deleteBtnX, so the
			// two must change together.
			int deleteBtnY = currentY + (ENTRY_HEIGHT - DELETE_BUTTON_HEIGHT) / 2;
			boolean deleteHovered = mouseX >= deleteBtnX && mouseX <= deleteBtnX + DELETE_BUTTON_WIDTH
				&& mouseY >= deleteBtnY && mouseY <= deleteBtnY + DELETE_BUTTON_HEIGHT
				&& mouseY >= listTop && mouseY <= listBottom;
			int deleteBg = deleteHovered ? 0xC0FF5555 : 0x80555555;
			context.method_25294(deleteBtnX, deleteBtnY, deleteBtnX + DELETE_BUTTON_WIDTH, deleteBtnY + DELETE_BUTTON_HEIGHT, deleteBg);
			class_2561 deleteLabel = class_2561.method_43471("obtevan.recordings.delete");
			// The label is centered horizontally using its width from method_27525 and vertically
			// using field_2000.
			int deleteLabelX = deleteBtnX + (DELETE_BUTTON_WIDTH - mc.field_1772.method_27525(deleteLabel)) / 2;
			int deleteLabelY = deleteBtnY + (DELETE_BUTTON_HEIGHT - mc.field_1772.field_2000) / 2;
			context.method_27535(mc.field_1772, deleteLabel, deleteLabelX, deleteLabelY, COLOR_WHITE);
		}

		// Closes the region opened by method_44379 before the scroll bar is drawn.
		context.method_44380();

		// Scroll indicator (if content overflows)
		int totalContentHeight = entries.size() * (ENTRY_HEIGHT + ENTRY_PADDING);
		int visibleHeight = listBottom - listTop;
		if (totalContentHeight > visibleHeight) {
			// Thumb length is the visible fraction of the content, at least 10 pixels; visible 160
			// and content 300 give 160 / 300 * 160 = 85. Its top moves from listTop to listTop +
			// (visible - thumb) as scrollOffset goes from 0 to max, so scrollOffset 70 of 140
			// gives 40 + 37 = 77.
			int scrollBarHeight = Math.max(10, (int) ((float) visibleHeight / totalContentHeight * visibleHeight));
			int maxScroll = getMaxScrollOffset();
			int scrollBarY = listTop + (maxScroll > 0 ? (int) ((float) scrollOffset / maxScroll * (visibleHeight - scrollBarHeight)) : 0);
			context.method_25294(listRight - 3, scrollBarY, listRight, scrollBarY + scrollBarHeight, 0x80FFFFFF);
		}
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Check super first (buttons)
		if (super.method_25402(mouseX, mouseY, button)) {
			return true;
		}

		int listTop = LIST_TOP_MARGIN;
		int listBottom = this.field_22790 - FOOTER_HEIGHT;
		int listLeft = SIDE_MARGIN;
		int listRight = this.field_22789 - SIDE_MARGIN;

		// Check if click is within list area
		if (mouseX >= listLeft && mouseX <= listRight && mouseY >= listTop && mouseY <= listBottom) {
			// Determine which entry was clicked
			int relativeY = (int) mouseY - listTop + scrollOffset;
			// The click is turned into a row by content offset: with scrollOffset 0, mouseY 105
			// gives relativeY 65, row 2, 5 pixels into it. mouseY 98 gives 58, which is 28 into
			// the stride, inside the padding gap, and is ignored below.
			int entryIndex = relativeY / (ENTRY_HEIGHT + ENTRY_PADDING);
			int withinEntry = relativeY % (ENTRY_HEIGHT + ENTRY_PADDING);

			// Clicks below the last row or in a gap between rows fall through. Only the X range of
			// the delete column is tested, so any point within the row's height in that column
			// deletes.
			if (entryIndex >= 0 && entryIndex < entries.size() && withinEntry < ENTRY_HEIGHT) {
				// Check if delete button was clicked
				int deleteBtnX = listRight - DELETE_BUTTON_WIDTH - 6;
				if (mouseX >= deleteBtnX && mouseX <= deleteBtnX + DELETE_BUTTON_WIDTH) {
					deleteRecording(entryIndex);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		int listTop = LIST_TOP_MARGIN;
		int listBottom = this.field_22790 - FOOTER_HEIGHT;

		if (mouseY >= listTop && mouseY <= listBottom) {
			// A verticalAmount of 1 scrolls one row stride (30 pixels) up, since positive amounts
			// decrease the offset. The cast truncates, so 0.5 moves 15 pixels.
			scrollOffset -= (int) (verticalAmount * (ENTRY_HEIGHT + ENTRY_PADDING));
			scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScrollOffset()));
			return true;
		}

		// Outside the list's vertical band the event goes to the superclass.
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public void method_25419() {
		// Switches back to the screen given to the constructor.
		class_310.method_1551().method_1507(parent);
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	// ========== Data Loading ==========

	private int getMaxScrollOffset() {
		// Uses the same visible height as listBottom - listTop in method_25394. A 240-high window
		// shows 160 pixels; 10 rows need 300, giving a maximum of 140, and when all rows fit the
		// result is 0.
		int totalHeight = entries.size() * (ENTRY_HEIGHT + ENTRY_PADDING);
		int visibleHeight = this.field_22790 - FOOTER_HEIGHT - LIST_TOP_MARGIN;
		return Math.max(0, totalHeight - visibleHeight);
	}

	private void loadRecordings() {
		// Cleared first, so a missing folder or a listing failure leaves an empty or partial list
		// rather than stale rows.
		entries.clear();

		if (!Files.isDirectory(recordingsDir)) {
			return;
		}

		// Only names matching the *.brm glob are listed.
		try (DirectoryStream<Path> stream = Files.newDirectoryStream(recordingsDir, "*.brm")) {
			for (Path file : stream) {
				try {
					// Exceptions are caught per file, so an unreadable recording still gets a row
					// from buildFallbackEntry and the scan goes on.
					RecordingEntry entry = buildEntry(file);
					entries.add(entry);
				} catch (Exception e) {
					ObteVanClient.LOGGER.warn("[Recordings] Failed to read metadata for {}: {}",
						file.getFileName(), e.getMessage());
					// Add entry with partial info
					entries.add(buildFallbackEntry(file));
				}
			}
		} catch (IOException e) {
			// After a listing failure the rows read so far are kept and still sorted below.
			ObteVanClient.LOGGER.error("[Recordings] Failed to list recordings directory", e);
		}

		// Sort newest first (by last modified time descending)
		entries.sort((a, b) -> Long.compare(b.lastModified, a.lastModified));
	}

	private RecordingEntry buildEntry(Path file) throws IOException {
		RecordingEntry entry = new RecordingEntry();
		entry.path = file;
		entry.filename = file.getFileName().toString();
		// An IOException here or from BrmFile.readMetadata propagates to loadRecordings, which
		// then builds a fallback row.
		entry.fileSize = Files.size(file);
		entry.lastModified = Files.getLastModifiedTime(file).toMillis();

		// Format file size
		entry.sizeStr = formatFileSize(entry.fileSize);

		// Format date
		entry.dateStr = DATE_FORMAT.format(Instant.ofEpochMilli(entry.lastModified));

		// Read BRM metadata for duration
		BrmMetadata metadata = BrmFile.readMetadata(file);
		// A null result or a non-positive duration shows the placeholder --:--.
		if (metadata != null && metadata.duration > 0) {
			entry.durationStr = formatDuration(metadata.duration);
		} else {
			entry.durationStr = "--:--";
		}

		return entry;
	}

	private RecordingEntry buildFallbackEntry(Path file) {
		RecordingEntry entry = new RecordingEntry();
		entry.path = file;
		entry.filename = file.getFileName().toString();

		// If reading either the size or the time fails, both become 0. The row then shows 0 B and
		// Unknown and sorts last, since sorting is by lastModified descending.
		try {
			entry.fileSize = Files.size(file);
			entry.lastModified = Files.getLastModifiedTime(file).toMillis();
		} catch (IOException e) {
			entry.fileSize = 0;
			entry.lastModified = 0;
		}

		entry.sizeStr = formatFileSize(entry.fileSize);
		entry.dateStr = entry.lastModified > 0
			? DATE_FORMAT.format(Instant.ofEpochMilli(entry.lastModified))
			: "Unknown";
		entry.durationStr = "--:--";

		return entry;
	}

	private void deleteRecording(int index) {
		// Returns without action for an index outside the current list.
		if (index < 0 || index >= entries.size()) {
			return;
		}

		RecordingEntry entry = entries.get(index);
		// Whether or not deletion succeeds, the list is reread from disk so the rows match the
		// folder, then scrollOffset is clamped because the list may be shorter.
		try {
			// deleteIfExists does not throw when the file is already gone; other IOExceptions are
			// only logged.
			Files.deleteIfExists(entry.path);
			ObteVanClient.LOGGER.info("[Recordings] Deleted: {}", entry.filename);
		} catch (IOException e) {
			ObteVanClient.LOGGER.error("[Recordings] Failed to delete: {}", entry.filename, e);
		}

		// Reload list
		loadRecordings();
		// Clamp scroll after deletion
		scrollOffset = Math.max(0, Math.min(scrollOffset, getMaxScrollOffset()));
	}

	private void openRecordingsFolder() {
		try {
			// The folder is created first so the open call below gets an existing path; a failure
			// is logged and the open is still attempted.
			Files.createDirectories(recordingsDir);
		} catch (IOException e) {
			ObteVanClient.LOGGER.error("[Recordings] Failed to create recordings directory", e);
		}
		class_156.method_668().method_672(recordingsDir.toFile());
	}

	// ========== Formatting Utilities ==========

	private static String formatDuration(long durationMs) {
		// The sub-second remainder is dropped: 65,000 ms gives 1:05, and 3,725,000 ms is 62
		// minutes 5 seconds, shown as 1:02:05 once minutes reach 60.
		long totalSeconds = durationMs / 1000;
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds % 60;

		if (minutes >= 60) {
			long hours = minutes / 60;
			minutes = minutes % 60;
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	private static String formatFileSize(long bytes) {
		// Thresholds are powers of 1024 and larger units show one decimal: 1536 gives 1.5 KB.
		// String.format uses the default locale, so the decimal separator can vary.
		if (bytes < 1024) {
			return bytes + " B";
		} else if (bytes < 1024 * 1024) {
			return String.format("%.1f KB", bytes / 1024.0);
		} else if (bytes < 1024 * 1024 * 1024) {
			return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
		} else {
			return String.format("%.1f GB", bytes / (1024.0 * 1024.0 * 1024.0));
		}
	}

	// ========== Inner Data Class ==========

	@Environment(EnvType.CLIENT)
	private static class RecordingEntry {
		/**
		 * path is the file deleteRecording removes. The three strings are formatted at load time,
		 * so drawing does no formatting. lastModified is the sort key and is 0 when unknown.
		 */
		Path path;
		String filename;
		String dateStr;
		String durationStr;
		String sizeStr;
		long fileSize;
		long lastModified;
	}
}
