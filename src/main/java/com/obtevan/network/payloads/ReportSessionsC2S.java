/*
 * Client-to-server packet, obtevan:report_sessions, carrying how many sessions the client
 * completed. The codec accepts any int, and the 1 to 100 range is enforced by the receiver rather
 * than here, so write and read need only use matching calls.
 */
package com.obtevan.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ReportSessionsC2S(int sessionCount) implements class_8710 {

    public static final class_8710.class_9154<ReportSessionsC2S> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "report_sessions"));

    public static final class_9139<class_9129, ReportSessionsC2S> CODEC =
        class_9139.method_56437(ReportSessionsC2S::write, ReportSessionsC2S::read);

    private static void write(class_9129 buf, ReportSessionsC2S payload) {
        buf.method_10804(payload.sessionCount);
    }

    private static ReportSessionsC2S read(class_9129 buf) {
        return new ReportSessionsC2S(buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
