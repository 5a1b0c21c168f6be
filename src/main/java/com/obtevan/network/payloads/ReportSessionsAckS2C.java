/*
 * Payload under obtevan:report_sessions_ack carrying one session count. Its codec writes and reads
 * that single int through method_10804 and method_10816, and nothing else.
 */
package com.obtevan.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ReportSessionsAckS2C(int sessionsConsumed) implements class_8710 {

    public static final class_8710.class_9154<ReportSessionsAckS2C> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "report_sessions_ack"));

    public static final class_9139<class_9129, ReportSessionsAckS2C> CODEC =
        class_9139.method_56437(ReportSessionsAckS2C::write, ReportSessionsAckS2C::read);

    private static void write(class_9129 buf, ReportSessionsAckS2C payload) {
        // This pair must match only each other. The int goes through a different buffer method
        // than the method_53002 that HandshakeResponseS2C uses for its ints.
        buf.method_10804(payload.sessionsConsumed);
    }

    private static ReportSessionsAckS2C read(class_9129 buf) {
        return new ReportSessionsAckS2C(buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
