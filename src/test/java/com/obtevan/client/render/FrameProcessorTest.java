/*
 * Checks that FrameProcessor.process reverses the row order of a BGRA frame read from OpenGL and
 * keeps its frame id.
 */
package com.obtevan.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class FrameProcessorTest {

    @Test
    void flipsRowsBottomToTop() {
        // 2x3 BGRA frame; every byte of row r holds r.
        ByteBuffer gl = ByteBuffer.allocateDirect(24);
        // A row 2 pixels wide in BGRA is 8 bytes, so i / 8 is the row.
        for (int i = 0; i < 24; i++) gl.put((byte) (i / 8));
        gl.flip();

        BitmapFrame out = new FrameProcessor().process(new OpenGlFrame(9, 2, 3, gl));

        assertEquals(9, out.frameId());
        byte[] bytes = new byte[out.buffer().remaining()];
        out.buffer().get(bytes);
        byte[] expected = new byte[24];
        for (int i = 0; i < 24; i++) expected[i] = (byte) (2 - i / 8);
        assertArrayEquals(expected, bytes);
    }
}
