// Stand-in for the game's KeyMapping (class_304, KeyBinding): counts presses that method_1436 consumes.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    public final class_3675.class_307 type;
    public final int code;
    public final String category;
    private int clickCount;

    /**
     * Registers nothing in a shared table of mappings, unlike the game's constructor.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public void press() {
        clickCount++;
    }

    public boolean method_1436() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
