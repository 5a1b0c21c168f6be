/*
 * Payload under obtevan:handshake_response carrying the server's mod version, protocol version,
 * license validity, remaining trial sessions and two optional strings. write and read handle the
 * fields in one fixed order. The optional strings use the writeOptional/readOptional pair, which
 * ExportPermissionS2C also calls.
 */
package com.obtevan.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HandshakeResponseS2C(String serverModVersion, int protocolVersion, boolean licenseValid,
                                   int trialSessionsRemaining, String message, String serverId) implements class_8710 {

    public static final class_8710.class_9154<HandshakeResponseS2C> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "handshake_response"));

    public static final class_9139<class_9129, HandshakeResponseS2C> CODEC =
        class_9139.method_56437(HandshakeResponseS2C::write, HandshakeResponseS2C::read);

    private static void write(class_9129 buf, HandshakeResponseS2C payload) {
        // The order here must match read's argument order exactly, because no field is tagged.
        buf.method_10814(payload.serverModVersion);
        buf.method_53002(payload.protocolVersion);
        buf.writeBoolean(payload.licenseValid);
        buf.method_53002(payload.trialSessionsRemaining);
        writeOptional(buf, payload.message);
        writeOptional(buf, payload.serverId);
    }

    private static HandshakeResponseS2C read(class_9129 buf) {
        // Arguments evaluate left to right, matching write's order. Swapping the two readOptional
        // calls would silently exchange message and serverId.
        return new HandshakeResponseS2C(buf.method_19772(), buf.readInt(), buf.readBoolean(),
            buf.readInt(), readOptional(buf), readOptional(buf));
    }

    // message and serverId may be null: a presence flag precedes the string.
    static void writeOptional(class_9129 buf, String value) {
        // A null value costs only the false flag, and readOptional then returns null without
        // reading a string.
        buf.writeBoolean(value != null);
        if (value != null) {
            buf.method_10814(value);
        }
    }

    static String readOptional(class_9129 buf) {
        return buf.readBoolean() ? buf.method_19772() : null;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
