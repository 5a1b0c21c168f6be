// Stand-in for the game's GuiGraphics (class_332): draws rectangles and text into an AWT image and records the text.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final BufferedImage image;
    public final List<String> drawnTexts = new ArrayList<>();
    private final Graphics2D graphics;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_25303(font, text.getString(), x, y, color);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        drawnTexts.add(text);
        // Colours without alpha are drawn opaque; the shadow is the colour at a quarter brightness, 1 px down-right.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        graphics.setColor(new Color((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2), true));
        // Glyphs come from an AWT monospaced font, so they need not match the 6 px widths behind
        // the returned x.
        graphics.drawString(text, x + 1, y + 9);
        graphics.setColor(new Color(argb, true));
        graphics.drawString(text, x, y + 8);
        return x + font.method_1727(text) + 1;
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_25303(font, text, centerX - font.method_1727(text) / 2, y, color);
    }

    /**
     * Replaces the clip outright, where the game's version pushes an area intersected with the
     * enclosing one onto a stack.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void method_44380() {
        graphics.setClip(null);
    }
}
