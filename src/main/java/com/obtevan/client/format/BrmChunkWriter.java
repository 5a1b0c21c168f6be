package com.obtevan.client.format;

import com.obtevan.client.recording.action.Action;
import com.obtevan.client.recording.action.ActionRegistry;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Writes .brm chunk files to an output stream.
 * Format version 1: magic + version + type registry + snapshot + action sections.
 */
@Environment(EnvType.CLIENT)
public class BrmChunkWriter implements Closeable {

    /**
     * Both constants are checked by BrmChunkReader, and BrmMetadata copies FORMAT_VERSION.
     * Changing either makes existing chunks fail to open.
     */
    static final int MAGIC = 0x42524D31;
    static final int FORMAT_VERSION = 1;

    private final DataOutputStream out;
    private final ActionRegistry registry;

    /**
     * Create a new chunk writer. Writes the header immediately.
     * @param outputStream the stream to write to
     * @param registry the action registry containing all known types
     */
    public BrmChunkWriter(OutputStream outputStream, ActionRegistry registry) throws IOException {
        // Buffered, so nothing reaches outputStream before close(). Closing this writer also
        // closes the given stream.
        this.out = new DataOutputStream(new BufferedOutputStream(outputStream));
        this.registry = registry;

        // Write header
        out.writeInt(MAGIC);
        // Only the low 8 bits are written, and the reader reads them back signed. The version must
        // stay within 0..127 to compare equal.
        out.writeByte(FORMAT_VERSION);
        registry.writeHeader(out);
    }

    /** Write a length-prefixed snapshot. */
    public void writeSnapshot(byte[] snapshotData) throws IOException {
        // Exactly one snapshot call must follow the constructor, before any writeAction. The
        // reader expects the snapshot length right after the registry. An empty array writes the
        // same bytes as writeEmptySnapshot.
        ActionRegistry.writeVarInt(out, snapshotData.length);
        out.write(snapshotData);
    }

    /** Write an empty snapshot (length 0, no data). */
    public void writeEmptySnapshot() throws IOException {
        // Read back as "no snapshot", so getSnapshotData returns null.
        ActionRegistry.writeVarInt(out, 0);
    }

    /** Write a single action to the chunk. */
    public void writeAction(Action action) throws IOException {
        registry.writeAction(action, out);
    }

    @Override
    public void close() throws IOException {
        out.flush();
        out.close();
    }
}
