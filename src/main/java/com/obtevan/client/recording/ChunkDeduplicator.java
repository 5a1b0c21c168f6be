/*
 * Assigns sequential indices to chunk byte arrays keyed only by Arrays.hashCode, so contents with
 * equal hash codes share an index; isNew only checks, and reset restarts numbering at zero.
 */
package com.obtevan.client.recording;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ChunkDeduplicator {
    private final Map<Integer, Integer> chunkHashToIndex = new HashMap<>();
    private int nextIndex = 0;

    /**
     * Repeated content returns its stored index; for example, the first new array gets 0 and the
     * next new one gets 1.
     */
    public int getOrCreateIndex(byte[] chunkData) {
        int hash = Arrays.hashCode(chunkData);

        Integer existingIndex = chunkHashToIndex.get(hash);
        if (existingIndex != null) {
            return existingIndex;
        }

        int newIndex = nextIndex++;
        chunkHashToIndex.put(hash, newIndex);
        return newIndex;
    }

    public boolean isNew(byte[] chunkData) {
        int hash = Arrays.hashCode(chunkData);
        return !chunkHashToIndex.containsKey(hash);
    }

    public void reset() {
        chunkHashToIndex.clear();
        nextIndex = 0;
    }
}
