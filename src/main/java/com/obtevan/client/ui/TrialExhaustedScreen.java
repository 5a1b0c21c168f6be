/*
 * Builds a screen with two side-by-side buttons below the centre, and draws a title and a body
 * line above the centre each frame. The left button hands ObteVanConstants.UPGRADE_URL to
 * class_156.method_668().method_673. The right button and method_25419 both switch back to the
 * parent screen given at construction.
 */
package com.obtevan.client.ui;

import com.obtevan.ObteVanConstants;

import java.net.URI;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Shown when the trial's export sessions are used up: offers the upgrade page and a way back.
 */
@Environment(EnvType.CLIENT)
public class TrialExhaustedScreen extends class_437 {

	private static final int BUTTON_WIDTH = 140;
	private static final int BUTTON_HEIGHT = 20;
	private static final int COLOR_WHITE = 0xFFFFFFFF;
	private static final int COLOR_GRAY = 0xFFA0A0A0;

	private final class_437 parent;

	public TrialExhaustedScreen(class_437 parent) {
		super(class_2561.method_43471("obtevan.trial.title"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		// The buttons are 140 wide with a 10-pixel gap centred on centerX. The left spans
		// centerX-145 to centerX-5 and the right spans centerX+5 to centerX+145; both tops sit 20
		// pixels below the vertical centre.
		int centerX = this.field_22789 / 2;
		int buttonY = this.field_22790 / 2 + 20;

		this.method_37063(class_4185.method_46430(
			class_2561.method_43471("obtevan.trial.upgrade"),
			button -> {
				// A malformed URI or a failure inside method_673 is swallowed, so the click then
				// does nothing visible.
				try {
					class_156.method_668().method_673(new URI(ObteVanConstants.UPGRADE_URL));
				} catch (Exception ignored) {}
			}
		).method_46434(centerX - BUTTON_WIDTH - 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());

		this.method_37063(class_4185.method_46430(
			class_2561.method_43471("obtevan.trial.back"),
			button -> class_310.method_1551().method_1507(parent)
		).method_46434(centerX + 5, buttonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// super runs first, so the two text lines are drawn over whatever it draws.
		super.method_25394(context, mouseX, mouseY, delta);
		class_310 mc = class_310.method_1551();
		int centerX = this.field_22789 / 2;
		int centerY = this.field_22790 / 2;
		// The title sits 30 pixels above the centre and the body 12 above, both horizontally
		// centred. The buttons start 20 below, so the text and the buttons never overlap.
		context.method_27534(mc.field_1772, class_2561.method_43471("obtevan.trial.title"), centerX, centerY - 30, COLOR_WHITE);
		context.method_27534(mc.field_1772, class_2561.method_43471("obtevan.trial.body"), centerX, centerY - 12, COLOR_GRAY);
	}

	@Override
	public void method_25419() {
		class_310.method_1551().method_1507(parent);
	}
}
