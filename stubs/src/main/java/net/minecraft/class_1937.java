// Stand-in for the game's Level (class_1937, World): time, weather, dimension, a block map, biomes and light.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public abstract class class_1937 implements class_1922 {
    public final boolean field_9236;
    private final class_5321<class_1937> dimension;
    public long gameTime;
    public long dayTime;
    public boolean raining;
    public boolean thundering;
    public int sectionsCount = 24;
    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    public final Map<class_1923, class_5321<class_1959>> biomes = new HashMap<>();
    public class_5321<class_1959> defaultBiome = new class_5321<>(class_2960.method_60655("minecraft", "worldgen/biome"),
            class_2960.method_60655("minecraft", "plains"));
    public final class_3568 lightEngine = new class_3568();

    protected class_1937(boolean isClientSide, class_5321<class_1937> dimension) {
        this.field_9236 = isClientSide;
        this.dimension = dimension;
    }

    public long method_8510() {
        return gameTime;
    }

    public long method_8532() {
        return dayTime;
    }

    public boolean method_8419() {
        return raining;
    }

    public boolean method_8546() {
        return thundering;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.AIR.defaultState);
    }

    // Biomes are kept per chunk column.
    public class_6880<class_1959> method_23753(class_2338 pos) {
        // The game keeps biomes per 4×4×4 cell, not per column.
        class_5321<class_1959> key = biomes.getOrDefault(new class_1923(pos), defaultBiome);
        return () -> Optional.of(key);
    }

    // Sky light is 15 unless a block stands above in the same column; block light falls off by
    // one per block (Manhattan distance) from each light-emitting block.
    public int method_8314(class_1944 layer, class_2338 pos) {
        int level = layer == class_1944.field_9284 ? 15 : 0;
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            class_2338 p = e.getKey();
            if (e.getValue().isAir()) continue;
            if (layer == class_1944.field_9284) {
                // Any non-air block above blacks out the column, whereas in the game glass, leaves
                // and water pass or dim sky light.
                if (p.method_10263() == pos.method_10263() && p.method_10260() == pos.method_10260() && p.method_10264() > pos.method_10264()) return 0;
            } else {
                int d = Math.abs(p.method_10263() - pos.method_10263()) + Math.abs(p.method_10264() - pos.method_10264())
                        + Math.abs(p.method_10260() - pos.method_10260());
                // Block light here reaches through solid blocks, which stop it in the game.
                level = Math.max(level, e.getValue().method_26204().lightEmission - d);
            }
        }
        return level;
    }

    public class_3568 method_22336() {
        return lightEngine;
    }

    public int method_32890() {
        return sectionsCount;
    }
}
