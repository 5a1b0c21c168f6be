package com.obtevan.client.render;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * CPU-side bitmap frame ready to be handed over to the video pipeline.
 * <p>
 * Contains BGRA pixel data in top-left origin (already flipped from OpenGL's
 * bottom-left origin).
 * </p>
 */
@Environment(EnvType.CLIENT)
public record BitmapFrame(
        int frameId,
        int width,
        int height,
        ByteBuffer buffer
) {}
