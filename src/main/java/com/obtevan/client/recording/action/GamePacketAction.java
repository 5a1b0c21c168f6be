/*
 * Carries a timestamp and an opaque packet payload in the same layout as the config-packet action:
 * VarInt timestamp, VarInt byte count, raw bytes. Only the registered type id tells the two apart
 * in a stream.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record GamePacketAction(int timestamp, byte[] packetData) implements Action {
    public static final String ID = "obtevan:game_packet";

    @Override public String id() { return ID; }

    @Override
    public void write(DataOutputStream out) throws IOException {
        ActionRegistry.writeVarInt(out, timestamp);
        ActionRegistry.writeVarInt(out, packetData.length);
        out.write(packetData);
    }

    public static GamePacketAction read(DataInputStream in) {
        try {
            int timestamp = ActionRegistry.readVarInt(in);
            int len = ActionRegistry.readVarInt(in);
            // Guards against a negative decoded length, which readNBytes would otherwise reject
            // with an unchecked IllegalArgumentException.
            if (len < 0) throw new IOException("Invalid packet length: " + len);
            byte[] data = in.readNBytes(len);
            // Getting fewer bytes than announced means the stream ended partway through this
            // action.
            if (data.length != len) throw new EOFException();
            return new GamePacketAction(timestamp, data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
