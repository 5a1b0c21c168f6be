/*
 * Holds replay-level metadata as public fields that Gson turns into pretty-printed JSON and back,
 * matching fields to keys by name, with ChunkInfo describing one chunk entry's file name, time
 * span and tick count.
 */
package com.obtevan.client.format;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class BrmMetadata {

    /**
     * Gson without serializeNulls omits null fields, so unset strings or a null chunks list are
     * left out of the JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts at the chunk writer's format version; fromJson overwrites it only when the JSON has
     * the key.
     */
    public int formatVersion = BrmChunkWriter.FORMAT_VERSION;
    public String modVersion;
    public String replayId;
    public String serverName;
    public String worldName;
    public boolean singleplayer;
    public String date;
    public long duration;
    public int protocolVersion;
    public int dataVersion;
    public String mcVersion;
    public String playerName;
    public String playerUuid;
    public List<ChunkInfo> chunks;
    public int eventCount;
    public int highlightCount;

    @Environment(EnvType.CLIENT)
    public static class ChunkInfo {
        public String file;
        public long startTime;
        public long endTime;
        public int tickCount;

        public ChunkInfo(String file, long startTime, long endTime, int tickCount) {
            this.file = file;
            this.startTime = startTime;
            this.endTime = endTime;
            this.tickCount = tickCount;
        }
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public static BrmMetadata fromJson(String json) {
        return GSON.fromJson(json, BrmMetadata.class);
    }
}
