// Stand-in for the game's EntityModel (class_583).
package net.minecraft;

public abstract class class_583<T extends class_1297> {
    public void renderToBuffer(class_4587 poseStack, class_4588 consumer, int light, int overlay, int color) {
    }
}
