package com.obtevan.client.format;

import com.obtevan.client.ObteVanClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Writes a game state snapshot to bytes.
 *
 * Snapshot format: game time + day time + raining + thundering + dimension id
 */
@Environment(EnvType.CLIENT)
public class SnapshotWriter {

    /**
     * Capture current game state into a byte array.
     * @return serialized snapshot data, or an empty array if there is no level or writing fails
     */
    public static byte[] captureSnapshot(class_310 mc) {
        // Write order must stay in step with SnapshotReader: two longs, two booleans, then a UTF
        // string.
        class_638 level = mc.field_1687;
        // An empty array makes writeSnapshot write length 0, which the reader treats as no
        // snapshot.
        if (level == null) return new byte[0];

        try {
            // Size is 8+8+1+1+2+n bytes, so a 10-byte identifier gives 30 bytes. Only writeUTF can
            // throw here, when the string encodes to more than 65535 bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            // Environment
            out.writeLong(level.method_8510());
            out.writeLong(level.method_8532());
            out.writeBoolean(level.method_8419());
            out.writeBoolean(level.method_8546());
            out.writeUTF(level.method_27983().method_29177().toString());

            out.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            ObteVanClient.LOGGER.error("Failed to capture snapshot", e);
            return new byte[0];
        }
    }
}
