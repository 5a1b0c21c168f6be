/*
 * Decodes a snapshot laid out as two longs, two booleans and a modified-UTF dimension string, in
 * that order, into a SnapshotState record, turning empty or unreadable input into null.
 */
package com.obtevan.client.format;

import com.obtevan.client.ObteVanClient;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class SnapshotReader {

    @Environment(EnvType.CLIENT)
    public record SnapshotState(long gameTime, long dayTime, boolean raining, boolean thundering, String dimension) {}

    /**
     * Read a snapshot from raw byte data.
     * @return parsed snapshot state, or null if data is empty/invalid
     */
    public static SnapshotState readSnapshot(byte[] data) {
        if (data == null || data.length == 0) return null;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            long gameTime = in.readLong();
            long dayTime = in.readLong();
            boolean raining = in.readBoolean();
            boolean thundering = in.readBoolean();
            String dimension = in.readUTF();
            return new SnapshotState(gameTime, dayTime, raining, thundering, dimension);
        } catch (IOException e) {
            ObteVanClient.LOGGER.error("Failed to read snapshot", e);
            return null;
        }
    }
}
