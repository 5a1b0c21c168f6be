package com.obtevan.client.ui;

import com.obtevan.client.ObteVanClientState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6381;
import net.minecraft.class_6382;

/**
 * Checkbox widget for toggling recording on/off.
 * Renders as a small box followed by the "record session" label in the top-left corner.
 *
 * State is stored statically so the recording handler can read it without
 * coupling to the widget instance.
 *
 * When clicked to enable while the trial is exhausted, opens TrialExhaustedScreen instead
 * of toggling the checkbox.
 */
@Environment(EnvType.CLIENT)
public class RecordCheckboxWidget extends class_339 {

    // Checkbox box size
    private static final int BOX_SIZE   = 11;
    private static final int BOX_LABEL_GAP = 4;

    // Colors
    private static final int COLOR_BOX_BORDER   = 0xFFA0A0A0;
    private static final int COLOR_BOX_BORDER_HOVER = 0xFFFFFFFF;
    private static final int COLOR_BOX_BG       = 0xFF212121;  // dark
    private static final int COLOR_CHECK        = 0xFF55FF55;
    private static final int COLOR_LABEL        = 0xFFFFFFFF;
    private static final int COLOR_LABEL_HOVER  = 0xFFFFFF55;

    // Static state — survives widget recreation
    private static boolean enabled = false;

    /**
     * The enabled state is static, so it is shared by every instance and survives recreating the
     * widget.
     */
    public RecordCheckboxWidget(int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43471("obtevan.ui.record_session"));
    }

    // ── Factory ──────────────────────────────────────────────────────────────

    /**
     * Creates the widget positioned in the top-left corner with a small margin.
     */
    public static RecordCheckboxWidget create(int screenWidth, int screenHeight) {
        class_327 font = class_310.method_1551().field_1772;
        int labelWidth = font.method_27525(class_2561.method_43471("obtevan.ui.record_session"));
        // For example, with a font height of 9, the widget is 15 px plus the label width wide and
        // 11 px tall.
        int totalWidth = BOX_SIZE + BOX_LABEL_GAP + labelWidth;
        int totalHeight = Math.max(BOX_SIZE, font.field_1761);

        // Always placed at 6,6 regardless of the screen size arguments.
        int x = 6;
        int y = 6;

        return new RecordCheckboxWidget(x, y, totalWidth, totalHeight);
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        class_327 font = class_310.method_1551().field_1772;
        boolean hovered = method_49606();

        // Box position: vertically centered
        int boxY = method_46427() + (method_25364() - BOX_SIZE) / 2;

        // Box border
        int borderColor = hovered ? COLOR_BOX_BORDER_HOVER : COLOR_BOX_BORDER;
        // Three nested fills: an 11 px border, a 9 px background inset by 1, and a 7 px check
        // inset by 2.
        graphics.method_25294(method_46426(), boxY, method_46426() + BOX_SIZE, boxY + BOX_SIZE, borderColor);

        // Box fill (background)
        graphics.method_25294(method_46426() + 1, boxY + 1, method_46426() + BOX_SIZE - 1, boxY + BOX_SIZE - 1, COLOR_BOX_BG);

        // Check mark when enabled
        if (enabled) {
            // Fill the inside of the box
            graphics.method_25294(method_46426() + 2, boxY + 2, method_46426() + BOX_SIZE - 2, boxY + BOX_SIZE - 2, COLOR_CHECK);
        }

        // Label
        int labelX = method_46426() + BOX_SIZE + BOX_LABEL_GAP;
        int labelY = method_46427() + (method_25364() - font.field_1761) / 2;
        int labelColor = hovered ? COLOR_LABEL_HOVER : COLOR_LABEL;
        graphics.method_27535(font, method_25369(), labelX, labelY, labelColor);
    }

    // ── Interaction ──────────────────────────────────────────────────────────

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // Don't allow enabling recording if trial is exhausted
        if (!enabled && ObteVanClientState.isLastKnownTrialExhausted()) {
            class_310 mc = class_310.method_1551();
            mc.method_1507(new TrialExhaustedScreen(mc.field_1755));
            return;
        }
        enabled = !enabled;
    }

    @Override
    protected void method_47399(class_6382 narration) {
        // Narrates the label plus an enabled or disabled message that follows the static state.
        narration.method_37034(class_6381.field_33788, method_25369());
        narration.method_37034(class_6381.field_33791,
                class_2561.method_43471(enabled
                        ? "obtevan.ui.record_session.enabled"
                        : "obtevan.ui.record_session.disabled"));
    }

    // ── Static accessor ───────────────────────────────────────────────────────

    /** Returns true if the player has checked the record checkbox. */
    public static boolean isRecordingEnabled() {
        return enabled;
    }

    /** Sets the recording state. */
    public static void setRecordingEnabled(boolean value) {
        // Sets the state directly, without the trial check done on click.
        enabled = value;
    }
}
