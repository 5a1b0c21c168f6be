package com.obtevan.client.render;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A raw frame captured from the OpenGL framebuffer.
 * <p>
 * Contains BGRA pixel data in bottom-left origin (OpenGL convention).
 * No vertical flip has been applied — see {@link FrameProcessor}.
 * </p>
 */
@Environment(EnvType.CLIENT)
public record OpenGlFrame(
        int frameId,
        int width,
        int height,
        ByteBuffer buffer
) {}
