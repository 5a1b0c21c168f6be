/*
 * Client-to-server packet listing highlight ids under obtevan:export_request, encoded as a count
 * followed by each string in list order.
 */
package com.obtevan.network.payloads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ExportRequestC2S(List<String> highlightIds) implements class_8710 {

    public static final class_8710.class_9154<ExportRequestC2S> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("obtevan", "export_request"));

    public static final class_9139<class_9129, ExportRequestC2S> CODEC =
        class_9139.method_56437(ExportRequestC2S::write, ExportRequestC2S::read);

    private static void write(class_9129 buf, ExportRequestC2S payload) {
        // The size prefix tells read how many strings follow; for ["a","b"] the buffer holds 2,
        // "a", "b".
        buf.method_10804(payload.highlightIds.size());
        for (String id : payload.highlightIds) {
            buf.method_10814(id);
        }
    }

    private static ExportRequestC2S read(class_9129 buf) {
        // The count comes from the wire unchecked; a zero or negative value never enters the loop
        // and yields an empty list.
        int count = buf.method_10816();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(buf.method_19772());
        }
        return new ExportRequestC2S(ids);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
