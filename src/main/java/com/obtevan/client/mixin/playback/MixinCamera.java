/*
 * Stops the camera's setup from running when it is given no entity to focus on.
 */
package com.obtevan.client.mixin.playback;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Camera.setup() when focusedEntity is null, to prevent an NPE.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = class_4184.class, priority = 500)
public class MixinCamera {
    @Inject(method = "setup", at = @At("HEAD"), cancellable = true)
    private void obtevan_guardNullEntity(class_1922 level, class_1297 focusedEntity, boolean detached, boolean thirdPerson, float partialTick, CallbackInfo ci) {
        // When cancelled, none of setup's body runs, so the camera keeps whatever state the last
        // completed setup left. A null entity is never dereferenced.
        if (focusedEntity == null) {
            ci.cancel();
        }
    }
}
