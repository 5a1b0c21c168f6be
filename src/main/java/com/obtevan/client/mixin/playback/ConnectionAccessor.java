package com.obtevan.client.mixin.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2547;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor to set the private packetListener field on Connection (class_2535).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public interface ConnectionAccessor {
    @Accessor("packetListener")
    void obtevan_setPacketListener(class_2547 listener);
}
