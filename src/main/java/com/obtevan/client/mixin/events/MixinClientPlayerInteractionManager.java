/*
 * Reports client block breaks to the recorder through two injections into destroyBlock. The HEAD
 * hook stores the name of the block at the position in a per-instance field. The RETURN hook reads
 * that field after a successful break. The HEAD hook runs on every call, even when not recording,
 * and overwrites the field each time.
 */
package com.obtevan.client.mixin.events;

import com.obtevan.client.recording.RecordingManager;
import com.obtevan.client.recording.RecordingManagerHolder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into {@link class_636} to capture block
 * break events during recording.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public class MixinClientPlayerInteractionManager {

    /** The block's name is read before destroyBlock removes it; at RETURN the position is air. */
    @Unique
    private String obtevan_brokenBlock;

    @Inject(method = "destroyBlock", at = @At("HEAD"))
    private void obtevan_beforeBlockBreak(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        class_310 client = class_310.method_1551();
        // Null when no level is loaded; in that case the RETURN hook also finds no level and
        // returns, so this null is not passed on.
        obtevan_brokenBlock = client.field_1687 == null ? null
            : client.field_1687.method_8320(pos).method_26204().method_9518().getString();
    }

    @Inject(
        method = "destroyBlock",
        at = @At("RETURN")
    )
    private void obtevan_onBlockBreak(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) return; // destroyBlock returns false if nothing was broken
        // The return value is checked before the manager lookup, so a failed break costs no
        // recording checks.
        RecordingManager mgr = RecordingManagerHolder.get();
        if (mgr == null || !mgr.isRecording()) return;

        class_310 client = class_310.method_1551();
        // Guards against the level being unloaded during the call; without it a break would be
        // reported with no level to belong to.
        if (client.field_1687 == null) return;
        mgr.notifyBlockBroken(client, pos, obtevan_brokenBlock);
    }

}
