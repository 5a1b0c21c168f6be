package com.obtevan.client.format;

import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ActionRegistry;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Parses one chunk as laid out by BrmChunkWriter: magic, version byte, type registry,
 * length-prefixed snapshot, then actions until the bytes run out.
 */
@Environment(EnvType.CLIENT)
public class BrmChunkReader implements Closeable {

    private final DataInputStream in;
    private final ActionRegistry registry;
    private byte[] snapshotData;

    /**
     * Throws IOException on a wrong magic or version. A header cut short fails with EOFException.
     */
    public BrmChunkReader(byte[] chunkData) throws IOException {
        this.in = new DataInputStream(new ByteArrayInputStream(chunkData));

        // Read and validate magic
        int magic = in.readInt();
        if (magic != BrmChunkWriter.MAGIC) {
            throw new IOException("Invalid chunk magic: 0x" + Integer.toHexString(magic));
        }

        // Read and validate version
        int version = in.readByte();
        if (version != BrmChunkWriter.FORMAT_VERSION) {
            throw new IOException("Unsupported format version: " + version);
        }

        // Read action type registry from header
        this.registry = ActionRegistry.readHeader(in);

        // Read snapshot (a length of 0 means no snapshot)
        int snapshotLen = ActionRegistry.readVarInt(in);
        // A zero length leaves snapshotData null, which is also what getSnapshotData returns.
        if (snapshotLen > 0) {
            this.snapshotData = new byte[snapshotLen];
            in.readFully(this.snapshotData);
        }
    }

    /** Get the raw snapshot data bytes, or null if no snapshot. */
    public byte[] getSnapshotData() {
        return snapshotData;
    }

    /**
     * Read the next action from the chunk.
     * @return the deserialized action, or null if end of data.
     */
    public Action readNextAction() throws IOException {
        // On a ByteArrayInputStream, available() is the count of unread bytes, so this is the
        // end-of-chunk test.
        if (in.available() <= 0) return null;
        try {
            int typeId = ActionRegistry.readVarInt(in);
            return registry.readAction(typeId, in);
        } catch (EOFException e) {
            return null;
        }
    }

    /** Read all remaining actions from this chunk. */
    public List<Action> readAllActions() throws IOException {
        List<Action> actions = new ArrayList<>();
        Action action;
        // Stops at the first null, so actions after a truncated one are never reached.
        while ((action = readNextAction()) != null) {
            actions.add(action);
        }
        return actions;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
