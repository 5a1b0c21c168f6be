/*
 * Serializes one recorded player pose (a timestamp, position, yaw, pitch and body rotation) to and
 * from a binary stream. write and read must agree field for field, because the stream holds no
 * field tags or lengths.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record PlayerPositionAction(int timestamp, double x, double y, double z,
                                   float yaw, float pitch, float yBodyRot) implements Action {
    public static final String ID = "obtevan:player_position";

    @Override public String id() { return ID; }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // read consumes exactly these fields in this order.
        ActionRegistry.writeVarInt(out, timestamp);
        // Only the timestamp goes through ActionRegistry's var-int encoding. The rest are
        // fixed-width: 8 bytes per double and 4 per float, so these six fields always take 36
        // bytes.
        out.writeDouble(x);
        out.writeDouble(y);
        out.writeDouble(z);
        out.writeFloat(yaw);
        out.writeFloat(pitch);
        out.writeFloat(yBodyRot);
    }

    public static PlayerPositionAction read(DataInputStream in) {
        try {
            // Java evaluates constructor arguments left to right, so the reads happen in exactly
            // the order write emitted the fields.
            return new PlayerPositionAction(ActionRegistry.readVarInt(in),
                    in.readDouble(), in.readDouble(), in.readDouble(),
                    in.readFloat(), in.readFloat(), in.readFloat());
        } catch (IOException e) {
            // Rethrown unchecked because readers are plain Functions.
            throw new RuntimeException(e);
        }
    }
}
