/*
 * Payload under obtevan:export_permission carrying an allowed flag and an optional message. The
 * message uses HandshakeResponseS2C's presence-flag encoding, so the wire form is one boolean, one
 * presence boolean, and then the string only when it is present.
 */
package com.obtevan.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ExportPermissionS2C(boolean allowed, String message) implements class_8710 {

    public static final class_8710.class_9154<ExportPermissionS2C> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "export_permission"));

    /**
     * write and read must keep the same field order: allowed first, then the optional message.
     */
    public static final class_9139<class_9129, ExportPermissionS2C> CODEC =
        class_9139.method_56437(ExportPermissionS2C::write, ExportPermissionS2C::read);

    private static void write(class_9129 buf, ExportPermissionS2C payload) {
        buf.writeBoolean(payload.allowed);
        HandshakeResponseS2C.writeOptional(buf, payload.message);
    }

    private static ExportPermissionS2C read(class_9129 buf) {
        return new ExportPermissionS2C(buf.readBoolean(), HandshakeResponseS2C.readOptional(buf));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
