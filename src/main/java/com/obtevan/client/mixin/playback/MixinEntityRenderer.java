package com.obtevan.client.mixin.playback;

import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_746;
import net.minecraft.class_765;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides the packed lightmap coordinates used when rendering the local
 * player while ObteVan rendering is active.
 *
 * We sample at three positions and take the max per channel:
 *   1. vanilla eye BlockPos
 *   2. eye BlockPos + up()
 *   3. half a block above the feet
 *
 * Other entity types keep vanilla lighting behavior.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public class MixinEntityRenderer {

    @Inject(
        method = "getPackedLightCoords",
        at = @At("HEAD"),
        cancellable = true
    )
    private void obtevan$fixEntityLight(class_1297 entity, float partialTicks, CallbackInfoReturnable<Integer> cir) {
        if (!RenderCoordinator.getInstance().isActive()) return;
        if (!(entity instanceof class_746)) return;

        class_1937 level = entity.method_37908();
        class_243 eyePos = entity.method_31166(partialTicks);
        class_2338 vanillaPos = class_2338.method_49638(eyePos);

        // Candidate 2: the block above the eye position
        class_2338 abovePos = vanillaPos.method_10084();

        // Candidate 3: half a block above the player's feet, at the eye's x/z
        class_2338 feetPos = class_2338.method_49637(eyePos.field_1352, entity.method_23318() + 0.5, eyePos.field_1350);

        int blockLight = max3(
            level.method_8314(class_1944.field_9282, vanillaPos),
            level.method_8314(class_1944.field_9282, abovePos),
            level.method_8314(class_1944.field_9282, feetPos)
        );
        int skyLight = max3(
            level.method_8314(class_1944.field_9284, vanillaPos),
            level.method_8314(class_1944.field_9284, abovePos),
            level.method_8314(class_1944.field_9284, feetPos)
        );

        cir.setReturnValue(class_765.method_23687(blockLight, skyLight));
    }

    private static int max3(int a, int b, int c) {
        return Math.max(a, Math.max(b, c));
    }
}
