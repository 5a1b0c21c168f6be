package com.obtevan.client.render;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Simplified frame capture that reads pixels directly from the client's main framebuffer.
 *
 * Note: This captures whatever is currently rendered to the framebuffer.
 */
@Environment(EnvType.CLIENT)
public class SimpleFrameCapturer {

    private final int width;
    private final int height;
    private final int bufferSize;

    public SimpleFrameCapturer(int width, int height) {
        this.width = width;
        this.height = height;
        // Fixed when the capturer is built; every capture reads exactly this many pixels. For
        // example, 1280x720 needs 3,686,400 bytes.
        this.bufferSize = width * height * 4; // 4 bytes per pixel (BGRA)
    }

    /**
     * Captures the current framebuffer contents as a frame.
     * The caller should ensure the scene has been rendered before calling this.
     *
     * @param frameId the frame number/sequence ID
     * @return a new OpenGlFrame containing the captured pixels
     */
    public OpenGlFrame capture(int frameId) {
        // glReadPixels writes through a native address, so LWJGL needs a direct buffer. A fresh
        // one is allocated on every call and nothing is shared between frames.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bufferSize);

        class_310 mc = class_310.method_1551();
        class_276 fb = mc.method_1522();
        // The pixel read must happen between method_1235(true) and method_1240, so keep this
        // order. OpenGL reads from (0,0) at the bottom-left, so the rows arrive bottom row first.
        fb.method_1235(true);

        // Read pixels from the framebuffer using OpenGL as BGRA bytes
        GL11.glReadPixels(
                0, 0,
                width, height,
                GL12.GL_BGRA,
                GL11.GL_UNSIGNED_BYTE,
                buffer
        );

        fb.method_1240();

        return new OpenGlFrame(frameId, width, height, buffer);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
