/*
 * Gives a Mixin-generated getter for the playerInfoMap field of class_634, used by casting the
 * listener instance to this interface.
 */
package com.obtevan.client.mixin.playback;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Direct accessor to Minecraft's private playerInfoMap in ClientPacketListener.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public interface ClientPacketListenerInfoAccessor {

    /**
     * Returns the field's map object itself, so edits made through it change the listener's player
     * info.
     */
    @Accessor("playerInfoMap")
    Map<UUID, class_640> obtevan_getPlayerInfoMap();
}
