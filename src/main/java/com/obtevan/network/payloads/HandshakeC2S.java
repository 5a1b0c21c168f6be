/*
 * Client-to-server handshake packet, obtevan:handshake, carrying the client's mod version string
 * and protocol number, which the server compares against its own before answering.
 */
package com.obtevan.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HandshakeC2S(String modVersion, int protocolVersion) implements class_8710 {

    public static final class_8710.class_9154<HandshakeC2S> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "handshake"));

    public static final class_9139<class_9129, HandshakeC2S> CODEC =
        class_9139.method_56437(HandshakeC2S::write, HandshakeC2S::read);

    private static void write(class_9129 buf, HandshakeC2S payload) {
        buf.method_10814(payload.modVersion);
        buf.method_53002(payload.protocolVersion);
    }

    private static HandshakeC2S read(class_9129 buf) {
        // Java evaluates arguments left to right, so the string is read before the int, matching
        // write; readInt consumes a fixed four bytes.
        return new HandshakeC2S(buf.method_19772(), buf.readInt());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
