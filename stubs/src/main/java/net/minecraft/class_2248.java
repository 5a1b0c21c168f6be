// Stand-in for the game's Block (class_2248): id, light emission, default state and translatable name.
package net.minecraft;

public class class_2248 {
    public static final class_2248 AIR = new class_2248(class_2960.method_60655("minecraft", "air"), 0);

    public final class_2960 id;
    public final int lightEmission;
    public final class_2680 defaultState = new class_2680(this);

    public class_2248(class_2960 id, int lightEmission) {
        this.id = id;
        this.lightEmission = lightEmission;
    }

    public class_5250 method_9518() {
        return class_2561.method_43471("block." + id.getNamespace() + "." + id.getPath());
    }
}
