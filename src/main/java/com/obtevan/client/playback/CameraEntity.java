package com.obtevan.client.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_299;
import net.minecraft.class_310;
import net.minecraft.class_3469;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Custom camera entity for replay playback.
 *
 * Controls position so that world rendering follows the replay.
 */
@Environment(EnvType.CLIENT)
public class CameraEntity extends class_746 {

    /** Camera roll angle in degrees */
    public float roll = 0;

    /**
     * Each camera gets its own new class_3469 and class_299 instances.
     */
    public CameraEntity(class_310 mc, class_638 world, class_634 networkHandler) {
        super(mc, world, networkHandler, new class_3469(), new class_299(), false, false);
    }

    @Override
    public boolean method_7325() {
        return true;
    }

    public boolean method_5727(double x, double y, double z) {
        return false;
    }

    /**
     * Update the camera position for the current replay tick.
     */
    public void setCameraPosition(double x, double y, double z) {
        // Each coordinate goes into two fields and then through method_5814, so both fields of a
        // pair hold the same value after the call.
        this.field_6014 = x;
        this.field_6038 = x;
        this.field_6036 = y;
        this.field_5971 = y;
        this.field_5969 = z;
        this.field_5989 = z;
        this.method_5814(x, y, z);
    }

    /**
     * Update the camera rotation for the current replay tick.
     */
    public void setCameraRotation(float yaw, float pitch, float roll) {
        // Yaw and pitch follow the same pattern: the field and the setter get the same value. roll
        // is only stored here and is never applied by this class.
        this.field_5982 = yaw;
        this.method_36456(yaw);
        this.field_6004 = pitch;
        this.method_36457(pitch);
        this.roll = roll;
    }
}
