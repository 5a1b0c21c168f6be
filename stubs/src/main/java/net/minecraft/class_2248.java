// Stand-in for the game's Block (class_2248): id, light emission, default state, translatable name, and blocks by id.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 {
    private static final Map<class_2960, class_2248> BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, Integer> LIGHT = Map.of("minecraft:torch", 14, "minecraft:glowstone", 15,
            "minecraft:lantern", 15, "minecraft:sea_lantern", 15, "minecraft:jack_o_lantern", 15);
    public static final class_2248 AIR = new class_2248(class_2960.method_60655("minecraft", "air"), 0);

    public final class_2960 id;
    public final int lightEmission;
    public final class_2680 defaultState = new class_2680(this);

    public class_2248(class_2960 id, int lightEmission) {
        this.id = id;
        this.lightEmission = lightEmission;
        BY_ID.putIfAbsent(id, this);
    }

    // The block with that id; an id not seen before makes a new block.
    public static class_2248 byId(class_2960 id) {
        if (!BY_ID.containsKey(id)) new class_2248(id, LIGHT.getOrDefault(id.toString(), 0));
        return BY_ID.get(id);
    }

    public class_5250 method_9518() {
        return class_2561.method_43471("block." + id.getNamespace() + "." + id.getPath());
    }
}
