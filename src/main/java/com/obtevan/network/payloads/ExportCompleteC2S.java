/*
 * Client-to-server packet carrying a single highlight count under the id obtevan:export_complete.
 * write and read are the two halves of CODEC and must stay matched field for field. method_56479
 * returns TYPE, which ties each instance to the id registered for it.
 */
package com.obtevan.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ExportCompleteC2S(int highlightCount) implements class_8710 {

    public static final class_8710.class_9154<ExportCompleteC2S> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "export_complete"));

    public static final class_9139<class_9129, ExportCompleteC2S> CODEC =
        class_9139.method_56437(ExportCompleteC2S::write, ExportCompleteC2S::read);

    private static void write(class_9129 buf, ExportCompleteC2S payload) {
        buf.method_10804(payload.highlightCount);
    }

    private static ExportCompleteC2S read(class_9129 buf) {
        return new ExportCompleteC2S(buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
