// Stand-in for the game's Screen (class_437): a titled screen holding widgets, with render, input and close hooks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Key input only closes the screen on one key code, and scrolling is never passed to widgets,
 * where the game's screen also moves focus with keys and hands scrolls to the widget under the
 * mouse.
 */
public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    public List<class_339> method_25396() {
        return children;
    }

    public void init(class_310 minecraft, int width, int height) {
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.listeners().forEach(l -> l.afterInit(minecraft, this, width, height));
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_37067() {
        children.clear();
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        for (class_339 widget : new ArrayList<>(children)) widget.method_25394(graphics, mouseX, mouseY, delta);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        for (class_339 widget : new ArrayList<>(children)) {
            if (widget.field_22763 && widget.method_25405(mouseX, mouseY)) {
                widget.method_25348(mouseX, mouseY);
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    public void method_25432() {
    }

    public boolean method_25421() {
        return true;
    }
}
