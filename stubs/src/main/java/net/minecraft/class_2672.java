// Stand-in for the game's ClientboundLevelChunkWithLightPacket (class_2672): a chunk with its light data.
package net.minecraft;

import java.util.BitSet;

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

    @Override
    public void method_11054(class_2602 listener) {
        listener.handleLevelChunkWithLight(chunk);
    }
}
