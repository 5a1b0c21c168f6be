package com.obtevan.client.render;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Converts an {@link OpenGlFrame} (bottom-left origin BGRA) into a
 * {@link BitmapFrame} (top-left origin BGRA) by vertically flipping.
 * <p>
 * OpenGL {@code glReadPixels} reads data from bottom-left (0,0), but FFmpeg
 * expects top-left (0,0). Without flipping, the output video is upside down.
 * </p>
 */
@Environment(EnvType.CLIENT)
public class FrameProcessor {

    /**
     * Vertically flips the input {@link OpenGlFrame} and returns a
     * {@link BitmapFrame} suitable for FFmpeg.
     *
     * @param frame the raw OpenGL frame (bottom-left origin)
     * @return a new BitmapFrame with top-left origin
     */
    public BitmapFrame process(OpenGlFrame frame) {
        ByteBuffer src = frame.buffer();
        // dst.flip below limits dst to the rows copied, even if src has extra capacity.
        ByteBuffer dst = ByteBuffer.allocateDirect(src.capacity());

        // Example: a width of 1280 gives 5120 bytes per row.
        int rowSize = frame.width() * 4; // BGRA = 4 bytes per pixel

        // Copy rows in reverse order (vertical flip)
        for (int y = frame.height() - 1; y >= 0; y--) {
            // Each row is selected by setting position and limit on src. src is left with both at
            // rowSize, so reset it before reusing it.
            src.position(y * rowSize);
            src.limit(y * rowSize + rowSize);
            dst.put(src);
        }
        dst.flip(); // Reset position to 0 for reading

        return new BitmapFrame(frame.frameId(), frame.width(), frame.height(), dst);
    }
}
