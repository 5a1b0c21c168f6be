/*
 * Stores one event as a JSON string, written with writeUTF and read with readUTF.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record GameEventAction(String eventJson) implements Action {
    public static final String ID = "obtevan:game_event";

    @Override public String id() { return ID; }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // writeUTF adds a two-byte length prefix, so text whose modified UTF-8 form exceeds 65535
        // bytes throws UTFDataFormatException.
        out.writeUTF(eventJson);
    }

    public static GameEventAction read(DataInputStream in) {
        try {
            return new GameEventAction(in.readUTF());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
