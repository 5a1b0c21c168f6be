/*
 * Holds a timestamp and raw packet bytes, written as a VarInt timestamp, a VarInt length, and then
 * the bytes themselves. This lets the reader know exactly how many bytes belong to this action.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ConfigPacketAction(int timestamp, byte[] packetData) implements Action {
    public static final String ID = "obtevan:config_packet";

    @Override public String id() { return ID; }

    @Override
    public void write(DataOutputStream out) throws IOException {
        ActionRegistry.writeVarInt(out, timestamp);
        ActionRegistry.writeVarInt(out, packetData.length);
        out.write(packetData);
    }

    public static ConfigPacketAction read(DataInputStream in) {
        try {
            int timestamp = ActionRegistry.readVarInt(in);
            int len = ActionRegistry.readVarInt(in);
            // A five-byte VarInt can decode to a negative length. Rejecting it here keeps
            // readNBytes from throwing IllegalArgumentException.
            if (len < 0) throw new IOException("Invalid packet length: " + len);
            byte[] data = in.readNBytes(len);
            // readNBytes returns fewer bytes when the stream ends early, so a short array means
            // the recording was truncated.
            if (data.length != len) throw new EOFException();
            return new ConfigPacketAction(timestamp, data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
