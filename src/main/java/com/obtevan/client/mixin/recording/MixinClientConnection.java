package com.obtevan.client.mixin.recording;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MixinConnection also targets class_2535, so both mixins apply to the same class.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public class MixinClientConnection {

    /**
     * Called after the encryption key has been set for this connection.
     * No action is taken.
     */
    @Inject(method = "setEncryptionKey", at = @At("RETURN"))
    private void obtevan_onEncryptionKeySet(CallbackInfo ci) {
    }
}
