// Stand-in for the game's AbstractButton (class_4264): a widget that is pressed on click and drawn as a labelled box.
package net.minecraft;

/**
 * Draws plain filled boxes and centred text where the game's button draws sprite textures.
 */
public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int background = !field_22763 ? 0xFF303030 : method_49606() ? 0xFF8080A0 : 0xFF606060;
        graphics.method_25294(x, y, x + width, y + height, 0xFF000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, background);
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_27534(font, method_25369(), x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void method_47399(class_6382 output) {
        output.method_37034(class_6381.field_33788, method_25369());
    }
}
