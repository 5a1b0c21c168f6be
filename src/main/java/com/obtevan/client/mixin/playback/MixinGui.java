/*
 * Cancels Gui.render at its head when the RenderCoordinator is in world-render mode and its state
 * is RENDERING; otherwise the GUI draws as usual.
 */
package com.obtevan.client.mixin.playback;

import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses {@code Gui.render()} during export rendering in WORLD_RENDER mode.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class MixinGui {

    @Inject(
        method = "render",
        at = @At("HEAD"),
        cancellable = true
    )
    private void obtevan_suppressGuiDuringExport(
            class_332 guiGraphics,
            class_9779 deltaTracker,
            CallbackInfo ci
    ) {
        // Cancel the whole GUI only in WORLD_RENDER mode while state is RENDERING.
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        // The mode and state are the only conditions checked; isActive() is not.
        if (!coordinator.isWorldRenderMode()) return;
        // During other states such as STARTING or LOADING_REPLAY, the GUI still draws even in
        // world-render mode.
        if (coordinator.getState() != RenderCoordinator.State.RENDERING) return;
        ci.cancel();
    }
}
