// Stand-in for the game's ClientChunkCache (class_631, ClientChunkManager): loaded chunks by position.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_631 {
    public final Map<class_1923, class_2818> chunks = new HashMap<>();

    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        return chunks.get(new class_1923(x, z));
    }
}
