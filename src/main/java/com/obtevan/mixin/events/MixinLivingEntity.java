package com.obtevan.mixin.events;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the start of a living entity's death. The hook currently does nothing.
 */
@Mixin(class_1309.class)
public class MixinLivingEntity {

    @Inject(method = "die", at = @At("HEAD"))
    private void obtevan_onDeath(class_1282 damageSource, CallbackInfo ci) {
    }
}
