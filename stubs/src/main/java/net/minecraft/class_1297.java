// Stand-in for the game's Entity (class_1297): position, rotation, previous-tick values, UUID and name.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final class_1299<?> type;
    private final class_1937 level;
    private double x, y, z;
    private float yaw, pitch;
    public double field_6014, field_6036, field_5969;
    public double field_6038, field_5971, field_5989;
    public float field_5982, field_6004;
    public int field_6012;
    /**
     * Fixed at 1.62, the game's standing player eye height, for every entity; the game varies it
     * by entity type and pose.
     */
    public float eyeHeight = 1.62f;
    public UUID uuid = UUID.randomUUID();
    public class_2561 name;

    protected class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
        // Named by the raw type id; the game uses the type's translatable description.
        this.name = class_2561.method_43470(type.method_35050());
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_1937 method_37908() {
        return level;
    }

    // Eye position interpolated between the previous tick and now.
    public class_243 method_31166(float partialTick) {
        return new class_243(class_3532.method_16436(partialTick, field_6014, x),
                class_3532.method_16436(partialTick, field_6036, y) + eyeHeight,
                class_3532.method_16436(partialTick, field_5969, z));
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_1923 method_31476() {
        return new class_1923(method_24515());
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return name;
    }

    public class_1299<?> method_5864() {
        return type;
    }
}
