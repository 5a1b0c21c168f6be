// Stand-in for the game's LevelChunk (class_2818, WorldChunk): a chunk column's position and the blocks in it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 {
    public final class_1923 pos;
    public final Map<class_2338, class_2680> blocks;

    public class_2818(class_1923 pos) {
        this(pos, Map.of());
    }

    // Keeps only the given blocks that lie in this column.
    public class_2818(class_1923 pos, Map<class_2338, class_2680> blocks) {
        this.pos = pos;
        Map<class_2338, class_2680> inColumn = new HashMap<>();
        blocks.forEach((p, state) -> {
            if (new class_1923(p).equals(pos)) inColumn.put(p, state);
        });
        this.blocks = Map.copyOf(inColumn);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2818 c && c.pos.equals(pos) && c.blocks.equals(blocks);
    }

    @Override
    public int hashCode() {
        return 31 * pos.hashCode() + blocks.hashCode();
    }
}
