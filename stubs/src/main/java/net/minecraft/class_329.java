// Stand-in for the game's Gui (class_329, InGameHud): owns the chat.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();

    public class_338 method_1743() {
        return chat;
    }

    public void render(class_332 graphics, class_9779 deltaTracker) {
    }
}
