/*
 * Gives a Mixin-generated setter that writes class_310's pendingConnection field directly, used by
 * casting the client instance.
 */
package com.obtevan.client.mixin.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor to override Minecraft's pendingConnection field.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftAccessor {
    /**
     * Only assigns the field; nothing else the client would do when the connection changes is run.
     */
    @Accessor("pendingConnection")
    void obtevan_setPendingConnection(class_2535 connection);
}
