// Stand-in for the game's AbstractWidget (class_339): a positioned GUI widget with a message, hover and click.
package net.minecraft;

/**
 * The position is fixed at construction, unlike the game's widget, which can be moved.
 */
public abstract class class_339 {
    private final int x;
    private final int y;
    protected int width;
    protected int height;
    private class_2561 message;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean isHovered;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        isHovered = method_25405(mouseX, mouseY);
        method_48579(graphics, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 graphics, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 output);

    public void method_25348(double mouseX, double mouseY) {
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_49606() {
        return isHovered;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }
}
