/*
 * Encodes each listed network payload with its CODEC into a fresh buffer and decodes it back. The
 * decoded payload must be equal and no bytes may be left over, including when optional fields are
 * null.
 */
package com.obtevan.network.payloads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {

    /**
     * Raw types let one helper take every payload's codec; the resulting unchecked warnings are
     * suppressed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void assertRoundTrip(class_9139 codec, class_8710 payload) {
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        assertEquals(0, buf.readableBytes(), "decode must consume exactly what encode wrote: " + payload);
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        assertRoundTrip(HandshakeC2S.CODEC, new HandshakeC2S("0.1.24", 2));
        assertRoundTrip(ReportSessionsC2S.CODEC, new ReportSessionsC2S(300));
        assertRoundTrip(ExportRequestC2S.CODEC, new ExportRequestC2S(List.of("h1", "h2")));
        assertRoundTrip(ExportCompleteC2S.CODEC, new ExportCompleteC2S(3));
        assertRoundTrip(ReportSessionsAckS2C.CODEC, new ReportSessionsAckS2C(2));
        assertRoundTrip(HandshakeResponseS2C.CODEC, new HandshakeResponseS2C("0.1.24", 2, true, 7, null, null));
        // Both the null and the non-null forms of the two trailing string fields are
        // round-tripped.
        assertRoundTrip(HandshakeResponseS2C.CODEC,
            new HandshakeResponseS2C("0.1.24", 2, false, 0, "not licensed", "server-id"));
        assertRoundTrip(ExportPermissionS2C.CODEC, new ExportPermissionS2C(false, null));
    }
}
