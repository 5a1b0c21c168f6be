// Stand-in for the game's ClientChunkCache (class_631, ClientChunkManager): loaded chunks by position.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_631 {
    public final Map<class_1923, class_2818> chunks = new HashMap<>();
    private final class_1937 level;

    public class_631(class_1937 level) {
        this.level = level;
    }

    // A loaded chunk, holding the level's current blocks in its column.
    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        class_1923 pos = new class_1923(x, z);
        return chunks.containsKey(pos) ? new class_2818(pos, level.blocks) : null;
    }
}
