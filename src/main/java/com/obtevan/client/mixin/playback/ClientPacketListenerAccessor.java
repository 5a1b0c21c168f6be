/*
 * Exposes private fields of class_8673 through getters that Mixin generates. A caller casts a
 * listener instance to this interface, and each method returns the named field's current value on
 * that instance.
 */
package com.obtevan.client.mixin.playback;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_642;
import net.minecraft.class_7975;
import net.minecraft.class_8673;
import net.minecraft.class_9782;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for non-static fields on the common client packet listener (class_8673).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_8673.class)
public interface ClientPacketListenerAccessor {
    @Accessor("telemetryManager")
    class_7975 obtevan_getTelemetryManager();

    @Accessor("serverBrand")
    String obtevan_getServerBrand();

    @Accessor("serverData")
    class_642 obtevan_getServerData();

    /**
     * Returns the listener's own map object, so any change made through it is seen by the
     * listener.
     */
    @Accessor("serverCookies")
    Map<class_2960, byte[]> obtevan_getServerCookies();

    @Accessor("strictErrorHandling")
    boolean obtevan_getStrictErrorHandling();

    /**
     * Returns the field's map itself, not a snapshot; later changes by the listener show through
     * it.
     */
    @Accessor("customReportDetails")
    Map<String, String> obtevan_getCustomReportDetails();

    @Accessor("serverLinks")
    class_9782 obtevan_getServerLinks();
}
