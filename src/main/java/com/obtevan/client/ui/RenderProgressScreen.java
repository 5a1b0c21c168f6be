/*
 * Shows progress for a render job run elsewhere. setProgress, setComplete and setError update
 * fields that method_25394 reads on each draw to show a title, an error or highlight line, a
 * frame-based progress bar with a percentage, and a frame counter. updateButtonLabel relabels the
 * single action button from Cancel to Done or Close as the state changes. Pressing it, or
 * method_25432, calls the RenderCoordinator singleton to cancel an unfinished job or dispose a
 * finished or failed one. complete is set by both success and error, and most display choices
 * depend on it.
 */
package com.obtevan.client.ui;

import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Render progress screen with progress bar, status text, and cancel button.
 */
@Environment(EnvType.CLIENT)
public class RenderProgressScreen extends class_437 {

	private static final int BAR_WIDTH = 300;
	private static final int BAR_HEIGHT = 16;
	private static final int BUTTON_WIDTH = 100;
	private static final int BUTTON_HEIGHT = 20;

	private static final int COLOR_BAR_BG = 0xFF212121;
	private static final int COLOR_BAR_BORDER = 0xFFA0A0A0;
	private static final int COLOR_BAR_FILL = 0xFF55FF55;
	private static final int COLOR_BAR_FILL_COMPLETE = 0xFFFFFF55;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_GRAY = 0xFFA0A0A0;
	private static final int COLOR_ERROR = 0xFFFF5555;

	private final int totalHighlights;
	/**
	 * Created in method_25426 and null until then; updateButtonLabel checks for that.
	 */
	private class_4185 actionButton; // "Cancel", "Done" or "Close"

	private int currentFrame = 0;
	private int totalFrames = 0;
	/**
	 * Zero-based index, drawn as currentHighlight + 1.
	 */
	private int currentHighlight = 0;
	private boolean complete = false;
	/**
	 * Non-null means the job failed; this takes precedence over complete for the title and the
	 * button label.
	 */
	private String errorMessage = null;

	public RenderProgressScreen(int totalHighlights) {
		super(class_2561.method_43471("obtevan.render.title"));
		this.totalHighlights = totalHighlights;
	}

	@Override
	protected void method_25426() {
		int centerX = this.field_22789 / 2;
		int buttonY = this.field_22790 / 2 + 50;

		this.actionButton = class_4185.method_46430(
			class_2561.method_43471("obtevan.render.cancel"),
			button -> onActionPressed()
		)
			.method_46434(centerX - BUTTON_WIDTH / 2, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
			.method_46431();
		this.method_37063(actionButton);

		// Applies the label for the current state, which matters when setComplete or setError ran
		// before the button existed.
		updateButtonLabel();
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);

		class_310 mc = class_310.method_1551();
		int centerX = this.field_22789 / 2;
		int centerY = this.field_22790 / 2;

		// Title
		class_2561 titleComponent;
		// Error is checked before complete because setError also sets complete.
		if (errorMessage != null) {
			titleComponent = class_2561.method_43471("obtevan.render.error");
		} else if (complete) {
			titleComponent = class_2561.method_43471("obtevan.render.complete");
		} else {
			titleComponent = class_2561.method_43471("obtevan.render.title");
		}
		context.method_27534(mc.field_1772, titleComponent, centerX, centerY - 40, COLOR_WHITE);

		// Error message or status
		if (errorMessage != null) {
			// Show error in red, truncate if too long
			class_2561 errorDetail = class_2561.method_43469("obtevan.render.error_detail", errorMessage);
			String errorStr = errorDetail.getString();
			int maxWidth = this.field_22789 - 40;
			if (mc.field_1772.method_1727(errorStr) > maxWidth) {
				// Text wider than the screen minus 40 pixels is cut to leave room for the appended
				// ..., so the result still fits.
				errorStr = mc.field_1772.method_27523(errorStr, maxWidth - mc.field_1772.method_1727("...")) + "...";
			}
			context.method_25300(mc.field_1772, errorStr, centerX, centerY - 25, COLOR_ERROR);
		}

		// Highlight counter
		if (!complete && totalHighlights > 0) {
			// Drawn at the same y as the error line; since setError sets complete, the two never
			// appear together.
			class_2561 highlightInfo = class_2561.method_43469("obtevan.render.progress_highlight",
				currentHighlight + 1, totalHighlights);
			context.method_27534(mc.field_1772, highlightInfo, centerX, centerY - 25, COLOR_GRAY);
		}

		// Progress bar
		int barX = centerX - BAR_WIDTH / 2;
		int barY = centerY - BAR_HEIGHT / 2;
		renderProgressBar(context, barX, barY);

		// Percentage text on bar
		float percentage = totalFrames > 0 ? (float) currentFrame / totalFrames * 100 : 0;
		if (complete) {
			percentage = 100;
		}
		String percentText = String.format("%.0f%%", percentage);
		context.method_25300(mc.field_1772, percentText, centerX,
			barY + (BAR_HEIGHT - mc.field_1772.field_2000) / 2, COLOR_WHITE);

		// Frame counter below bar
		if (!complete && totalFrames > 0) {
			class_2561 frameInfo = class_2561.method_43469("obtevan.render.frame_info", currentFrame, totalFrames);
			context.method_27534(mc.field_1772, frameInfo, centerX, barY + BAR_HEIGHT + 6, COLOR_GRAY);
		}
	}

	private void renderProgressBar(class_332 context, int x, int y) {
		// Bar border
		context.method_25294(x - 1, y - 1, x + BAR_WIDTH + 1, y + BAR_HEIGHT + 1, COLOR_BAR_BORDER);
		// Bar background
		context.method_25294(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, COLOR_BAR_BG);

		// Bar fill
		float progress = totalFrames > 0 ? (float) currentFrame / totalFrames : 0;
		if (complete) {
			progress = 1.0f;
		}
		// Clamping keeps the fill inside the bar if currentFrame is negative or exceeds
		// totalFrames; at 25% the fill is 300 * 0.25 = 75 pixels wide.
		progress = Math.max(0, Math.min(1, progress));

		int fillWidth = (int) (BAR_WIDTH * progress);
		if (fillWidth > 0) {
			int fillColor = complete ? COLOR_BAR_FILL_COMPLETE : COLOR_BAR_FILL;
			context.method_25294(x, y, x + fillWidth, y + BAR_HEIGHT, fillColor);
		}
	}

	/**
	 * Update progress display.
	 */
	public void setProgress(int currentFrame, int totalFrames, int currentHighlight, int totalHighlights) {
		// Only the fields are stored; the next method_25394 call draws the new values.
		this.currentFrame = currentFrame;
		this.totalFrames = totalFrames;
		this.currentHighlight = currentHighlight;
	}

	/**
	 * Mark rendering as complete.
	 */
	public void setComplete() {
		this.complete = true;
		// Setting the frame count to the total keeps the frame values consistent with the forced
		// 100%.
		this.currentFrame = this.totalFrames;
		updateButtonLabel();
	}

	/**
	 * Set error state with a message. Changes the UI to show error in red
	 * and swaps "Cancel" to "Close".
	 */
	public void setError(String message) {
		this.errorMessage = message;
		this.complete = true; // hides the progress counters
		updateButtonLabel();
	}

	private void updateButtonLabel() {
		if (actionButton != null) {
			if (errorMessage != null) {
				actionButton.method_25355(class_2561.method_43471("obtevan.render.close"));
			} else if (complete) {
				actionButton.method_25355(class_2561.method_43471("obtevan.render.done"));
			} else {
				actionButton.method_25355(class_2561.method_43471("obtevan.render.cancel"));
			}
		}
	}

	private void onActionPressed() {
		// complete is true after both success and error, so both paths dispose the coordinator,
		// while an unfinished job is canceled. Either way the screen is then closed through
		// method_25419.
		if (complete) {
			RenderCoordinator.getInstance().dispose();
			this.method_25419();
		} else {
			RenderCoordinator.getInstance().cancel();
			this.method_25419();
		}
	}

	@Override
	public void method_25432() {
		super.method_25432();

		// If rendering is active (not yet complete), auto-cancel when screen is removed
		// unless we're in world render mode (Continue To World)
		RenderCoordinator coordinator = RenderCoordinator.getInstance();
		RenderCoordinator.State st = coordinator.getState();

		// Finished or failed jobs are disposed here too, so closing without the button still
		// reaches dispose. An active job is canceled only outside world render mode and once past
		// STARTING and LOADING_REPLAY; otherwise it keeps running.
		if (st == RenderCoordinator.State.COMPLETE || st == RenderCoordinator.State.ERROR) {
			coordinator.dispose();
		} else if (coordinator.isActive() && !coordinator.isWorldRenderMode()
			&& st != RenderCoordinator.State.STARTING && st != RenderCoordinator.State.LOADING_REPLAY) {
			coordinator.cancel();
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	public boolean isComplete() {
		return complete;
	}
}
