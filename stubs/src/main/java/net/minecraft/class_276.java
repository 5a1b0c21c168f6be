// Stand-in for the game's RenderTarget (class_276, Framebuffer): its size; binding and unbinding the GL framebuffer the frames are read from.
package net.minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public abstract class class_276 {
    public int field_1482;
    public int field_1481;

    public class_276(int width, int height) {
        this.field_1482 = width;
        this.field_1481 = height;
    }

    // The main target is the window's default framebuffer.
    public void method_1235(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        if (setViewport) GL11.glViewport(0, 0, field_1482, field_1481);
    }

    public void method_1240() {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
}
