/*
 * Overwrites the local player's humanoid limb poses just before the model draws, but only while
 * RenderCoordinator reports active. It recomputes leg and arm pitch from the entity's
 * walk-animation values at the partial tick. If an attack swing is in progress, it then rebuilds
 * body yaw, arm pivots and the swinging arm's rotations. Last, it copies the edited parts onto the
 * PlayerModel's outer layer parts so both draw the same pose.
 */
package com.obtevan.client.mixin.playback;

import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_746;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-applies limb swing and attack swing animations on the local player's
 * humanoid model right before it is drawn, while the render coordinator
 * is active.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class MixinLivingEntityRenderer<T extends class_1309, M extends class_583<T>> {

    /**
     * The renderer's model; pose edits made here land in the same instance that the intercepted
     * renderToBuffer call draws.
     */
    @Shadow
    protected M field_4737;

    /**
     * Runs just before the renderToBuffer call inside render, so these values replace whatever
     * pose was set earlier in render, and nothing changes them again before drawing.
     */
    @Inject(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"
        )
    )
    private void obtevan_reapplyAnimations(
            T entity, float yaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int light,
            CallbackInfo ci) {
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        // When inactive, returns with the model untouched, so normal rendering is unchanged.
        if (!coordinator.isActive()) return;

        // Only re-apply for the local player
        if (!(entity instanceof class_746)) return;

        // Only apply to HumanoidModel or PlayerModel (both extend HumanoidModel)
        if (!(field_4737 instanceof class_572<?>)) return;
        var humanoid = (class_572<?>) field_4737;

        // Re-apply limb swing from the entity's walk animation state
        float limbSwing = entity.field_42108.method_48572(partialTick);
        float limbSwingAmount = entity.field_42108.method_48570(partialTick);
        // Clamped so leg amplitude stays at most 1.4 and arm amplitude at most 1.0.
        if (limbSwingAmount > 1.0f) limbSwingAmount = 1.0f;

        // Compute arm/leg swing from limb swing position + amount
        humanoid.field_3392.field_3654 = class_3532.method_15362(limbSwing * 0.6662f) * 1.4f * limbSwingAmount;
        humanoid.field_3397.field_3654 = class_3532.method_15362(limbSwing * 0.6662f + 3.1415927f) * 1.4f * limbSwingAmount;
        humanoid.field_3401.field_3654 = class_3532.method_15362(limbSwing * 0.6662f + 3.1415927f) * 2.0f * limbSwingAmount * 0.5f;
        humanoid.field_27433.field_3654 = class_3532.method_15362(limbSwing * 0.6662f) * 2.0f * limbSwingAmount * 0.5f;

        // Re-apply arm swing (swing animation) from the model's attack time
        var attackAnim = humanoid.field_3447;
        if (attackAnim > 0.0f) {
            class_1306 mainArm = entity.method_6068();
            // An entity field_6266 other than class_1268.field_5808 selects the opposite of the
            // main arm.
            class_1306 attackArm = entity.field_6266 == class_1268.field_5808 ? mainArm : mainArm.method_5928();
            class_630 arm = attackArm == class_1306.field_6182 ? humanoid.field_27433 : humanoid.field_3401;
            var swingProgress = attackAnim;
            // Body yaw follows sin(√p·2π)·0.2, so p 0.0625 gives 0.2 and p 0.25 gives 0.
            humanoid.field_3391.field_3675 = class_3532.method_15374(class_3532.method_15355(swingProgress) * 6.2831855f) * 0.2f;
            if (attackArm == class_1306.field_6182) humanoid.field_3391.field_3675 *= -1.0f;
            // The two arm pivots sit 5 units out on opposite sides, turned with the body yaw; at
            // yaw 0, field_3401 gets z −5 and field_27433 gets z 5.
            humanoid.field_3401.field_3655 = class_3532.method_15374(humanoid.field_3391.field_3675) * 5.0f;
            humanoid.field_3401.field_3657 = -class_3532.method_15362(humanoid.field_3391.field_3675) * 5.0f;
            humanoid.field_27433.field_3655 = -class_3532.method_15374(humanoid.field_3391.field_3675) * 5.0f;
            humanoid.field_27433.field_3657 = class_3532.method_15362(humanoid.field_3391.field_3675) * 5.0f;
            humanoid.field_3401.field_3675 = humanoid.field_3391.field_3675;
            humanoid.field_27433.field_3675 = humanoid.field_3391.field_3675;
            humanoid.field_27433.field_3654 += humanoid.field_3391.field_3675;
            // Ease-out 1−(1−p)^4: p 0.5 gives 0.9375, so the sine lift on the next step peaks
            // early in the swing.
            float easedProgress = 1.0f - swingProgress;
            easedProgress *= easedProgress;
            easedProgress *= easedProgress;
            easedProgress = 1.0f - easedProgress;
            float swingLift = class_3532.method_15374(easedProgress * 3.1415927f);
            // With head pitch 0 and p 0.5 this is 1·0.7·0.75 = 0.525, which is added to the arm's
            // pitch reduction below.
            float headTilt = class_3532.method_15374(swingProgress * 3.1415927f) * -(humanoid.field_3398.field_3654 - 0.7f) * 0.75f;
            arm.field_3654 -= (swingLift * 1.2f + headTilt);
            arm.field_3675 += humanoid.field_3391.field_3675 * 2.0f;
            arm.field_3674 = class_3532.method_15374(swingProgress * 3.1415927f) * -0.4f;
        }

        // Sync the outer skin layer parts to the updated limbs if model is PlayerModel
        if (humanoid instanceof class_591) {
            var pm = (class_591<?>) humanoid;
            pm.field_3482.method_17138(humanoid.field_3397);
            pm.field_3479.method_17138(humanoid.field_3392);
            pm.field_3484.method_17138(humanoid.field_27433);
            pm.field_3486.method_17138(humanoid.field_3401);
            pm.field_3483.method_17138(humanoid.field_3391);
        }
    }
}
