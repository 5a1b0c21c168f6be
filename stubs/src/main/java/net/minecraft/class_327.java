// Stand-in for the game's Font (class_327): fixed 6 px per character, 9 px lines.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;
    public int field_1761 = 9;

    public int method_1727(String text) {
        return text.length() * 6;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + 1)) <= maxWidth) end++;
        return text.substring(0, end);
    }
}
