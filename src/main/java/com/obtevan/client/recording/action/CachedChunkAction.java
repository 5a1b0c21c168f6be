/*
 * Records a chunk by a cache index plus its chunk X and Z. Each is written as a VarInt in that
 * order and read back in the same order.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record CachedChunkAction(int cacheIndex, int chunkX, int chunkZ) implements Action {
    public static final String ID = "obtevan:cached_chunk";

    @Override public String id() { return ID; }

    @Override
    public void write(DataOutputStream out) throws IOException {
        ActionRegistry.writeVarInt(out, cacheIndex);
        ActionRegistry.writeVarInt(out, chunkX);
        ActionRegistry.writeVarInt(out, chunkZ);
    }

    /**
     * The reader is used as a plain Function and cannot throw IOException, so stream errors are
     * rethrown as RuntimeException. Negative coordinates each take five bytes on the wire.
     */
    public static CachedChunkAction read(DataInputStream in) {
        try {
            int index = ActionRegistry.readVarInt(in);
            int x = ActionRegistry.readVarInt(in);
            int z = ActionRegistry.readVarInt(in);
            return new CachedChunkAction(index, x, z);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
