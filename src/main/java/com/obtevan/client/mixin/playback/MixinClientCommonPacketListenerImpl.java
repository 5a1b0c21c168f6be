/*
 * Keeps an active replay from being torn down by a disconnect, by cancelling onDisconnect at its
 * head.
 */
package com.obtevan.client.mixin.playback;

import com.obtevan.client.playback.ReplayHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_8673;
import net.minecraft.class_9812;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the {@code onDisconnect} handler in {@link class_8673} while a replay is active.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_8673.class)
public class MixinClientCommonPacketListenerImpl {

    @Inject(method = "onDisconnect", at = @At("HEAD"), cancellable = true)
    private void obtevan_suppressDisconnectDuringReplay(class_9812 details, CallbackInfo ci) {
        // The details are ignored. The check is made on each call, so once getActive() returns
        // null the next disconnect runs the vanilla handler as usual.
        if (ReplayHandler.getActive() != null) ci.cancel();
    }
}
