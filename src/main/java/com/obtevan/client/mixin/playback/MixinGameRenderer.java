package com.obtevan.client.mixin.playback;

import com.obtevan.client.playback.ReplayDeltaTracker;
import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Controls the game render loop for ObteVan rendering.
 *
 * Active during the entire export render loop:
 * 1. Injects into {@code render(class_9779, boolean)} at HEAD to drive
 *    the state machine.
 * 2. Replaces the DeltaTracker parameter with a ReplayDeltaTracker
 *    while in the RENDERING state.
 *
 * Additional guards for world-render mode:
 * 3. Cancels {@code render()} when there is no camera entity yet.
 * 4. Clears {@code class_310.screen} after {@code render()}.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class MixinGameRenderer {

    /**
     * Replace the tickCounter used during rendering so that all
     * tick/partial time is correct for video export.
     */
    @ModifyVariable(
        method = "render",
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true
    )
    private class_9779 obtevan_replaceDeltaTracker(class_9779 original) {
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        if (coordinator.isActive() && coordinator.getState() == RenderCoordinator.State.RENDERING) {
            ReplayDeltaTracker replay = coordinator.getReplayDeltaTracker();
            if (replay != null) {
                return replay;
            }
        }
        return original;
    }

    /**
     * Before vanilla rendering:
     * - During STARTING/LOADING_REPLAY: drive ticks and cancel render.
     * - During RENDERING: call prepareFrame() and cancel nested
     *   render() calls made while prepareFrame() is running.
     */
    @Inject(method = "render",
        at = @At("HEAD"),
        cancellable = true)
    private void obtevan_beforeRender(class_9779 originalTickCounter, boolean renderLevel, CallbackInfo ci) {
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        if (!coordinator.isActive()) return;

        RenderCoordinator.State state = coordinator.getState();
        class_310 mc = class_310.method_1551();

        // Scene prep: drive ticks and cancel render.
        if (state == RenderCoordinator.State.STARTING
                || state == RenderCoordinator.State.LOADING_REPLAY) {
            coordinator.onRenderTick();
            ci.cancel();
            return;
        }

        if (state == RenderCoordinator.State.RENDERING) {
            // A render() reached from inside prepareFrame() is cancelled entirely.
            if (coordinator.isInsidePrepareFrame()) {
                ci.cancel();
                return;
            }
            coordinator.prepareFrame();

            // No camera entity: restore state and skip the frame.
            if (mc.field_1719 == null) {
                coordinator.restoreRenderState();
                ci.cancel();
            }
            return;
        }

        // WORLD_RENDER mode outside RENDERING state: skip vanilla rendering
        // until a camera entity exists.
        if (mc.field_1719 == null && coordinator.isWorldRenderMode()) {
            ci.cancel();
        }
    }

    /**
     * After level rendering completes, capture the world frame.
     */
    @Inject(method = "renderLevel",
        at = @At("TAIL"))
    private void obtevan_afterRenderLevel(class_9779 originalTickCounter, CallbackInfo ci) {
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        if (coordinator.isActive()
            && coordinator.getState() == RenderCoordinator.State.RENDERING) {
            coordinator.captureWorldFrame();
        }
    }

    /**
     * After rendering completes:
     * - WORLD_RENDER mode: close any open screen.
     * - Always: drive the state machine and restore render state.
     */
    @Inject(method = "render",
        at = @At("TAIL"))
    private void obtevan_afterRender(class_9779 originalTickCounter, boolean renderLevel, CallbackInfo ci) {
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        if (!coordinator.isActive()) return;

        class_310 mc = class_310.method_1551();

        // Close any open screen in WORLD_RENDER mode
        if (coordinator.isWorldRenderMode() && mc.field_1755 != null) {
            mc.method_1507(null);
        }

        coordinator.onRenderTick();
        coordinator.restoreRenderState();
    }
}
