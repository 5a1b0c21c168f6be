// Stand-in for the game's Camera (class_4184).
package net.minecraft;

public class class_4184 {
    public void setup(class_1922 level, class_1297 focusedEntity, boolean detached, boolean thirdPerson, float partialTick) {
    }
}
