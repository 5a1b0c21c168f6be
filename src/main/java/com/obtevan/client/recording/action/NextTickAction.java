/*
 * Marks a tick boundary with no payload: write emits nothing and read consumes nothing, so in a
 * stream it appears only as its VarInt type id.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record NextTickAction() implements Action {
    public static final String ID = "obtevan:next_tick";

    @Override public String id() { return ID; }

    @Override public void write(DataOutputStream out) throws IOException {}

    public static NextTickAction read(DataInputStream in) {
        return new NextTickAction();
    }
}
