// Stand-in for the game's ClientboundLevelChunkWithLightPacket (class_2672): a chunk with its light data.
package net.minecraft;

import java.util.BitSet;
import java.util.Objects;

public class class_2672 implements class_2596<class_2602> {
    private final class_2818 chunk;
    private final class_3568 lightEngine;
    private final BitSet skyChangedLightSectionFilter;
    private final BitSet blockChangedLightSectionFilter;

    public class_2672(class_2818 chunk, class_3568 lightEngine, BitSet skyChangedLightSectionFilter, BitSet blockChangedLightSectionFilter) {
        this.chunk = chunk;
        this.lightEngine = lightEngine;
        this.skyChangedLightSectionFilter = skyChangedLightSectionFilter;
        this.blockChangedLightSectionFilter = blockChangedLightSectionFilter;
    }

    public class_2818 chunk() {
        return chunk;
    }

    public BitSet skyMask() {
        return skyChangedLightSectionFilter;
    }

    public BitSet blockMask() {
        return blockChangedLightSectionFilter;
    }

    @Override
    public void method_11054(class_2602 listener) {
        // Hands the listener the chunk itself, where the game's packet passes itself to
        // handleLevelChunkWithLight.
        listener.handleLevelChunkWithLight(chunk);
    }

    // The light engine is the level's, not part of the packet's data.
    @Override
    public boolean equals(Object o) {
        return o instanceof class_2672 p && p.chunk.equals(chunk) && p.skyChangedLightSectionFilter.equals(skyChangedLightSectionFilter)
                && p.blockChangedLightSectionFilter.equals(blockChangedLightSectionFilter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(chunk, skyChangedLightSectionFilter, blockChangedLightSectionFilter);
    }
}
