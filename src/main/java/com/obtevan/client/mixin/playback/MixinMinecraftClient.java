package com.obtevan.client.mixin.playback;

import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks game-state tick logic during export playback.
 *
 * <p>Single HEAD cancel on {@code Minecraft.tick()}.</p>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class MixinMinecraftClient {

    /**
     * Cancel Minecraft.tick() during active export phases to freeze
     * game-state.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void obtevan_suppressTickDuringExport(CallbackInfo ci) {
        var coordinator = RenderCoordinator.getInstance();
        if (!coordinator.isActive()) return;

        // These five states must match the list in MixinMouseHandler, or one of tick or camera
        // turning is blocked without the other.
        var st = coordinator.getState();

        // Suppress game-state tick during startup, replay loading, rendering and highlight transitions
        if (st == RenderCoordinator.State.STARTING
                || st == RenderCoordinator.State.LOADING_REPLAY
                || st == RenderCoordinator.State.RENDERING
                || st == RenderCoordinator.State.FINISHING_HIGHLIGHT
                || st == RenderCoordinator.State.NEXT_HIGHLIGHT) {
            // Cancelling at HEAD skips the whole tick body. Active states not listed here let
            // ticks run as usual.
            ci.cancel();
        }
    }
}
