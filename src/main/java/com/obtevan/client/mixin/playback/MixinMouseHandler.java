package com.obtevan.client.mixin.playback;

import com.obtevan.client.render.RenderCoordinator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses camera rotation during export.
 *
 * <p>Cancels {@code turnPlayer()} during the active export phases so that
 * mouse motion does not rotate the camera.</p>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class MixinMouseHandler {

    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void obtevan_suppressTurnDuringExport(CallbackInfo ci) {
        RenderCoordinator coordinator = RenderCoordinator.getInstance();
        if (!coordinator.isActive()) {
            return;
        }

        // This state list mirrors the tick suppression in MixinMinecraftClient; change both
        // together.
        RenderCoordinator.State state = coordinator.getState();

        // Cancel during startup, replay loading, rendering and highlight transitions
        if (state == RenderCoordinator.State.STARTING
                || state == RenderCoordinator.State.LOADING_REPLAY
                || state == RenderCoordinator.State.RENDERING
                || state == RenderCoordinator.State.FINISHING_HIGHLIGHT
                || state == RenderCoordinator.State.NEXT_HIGHLIGHT) {
            // Cancelling at HEAD skips the whole turnPlayer body for this call.
            ci.cancel();
        }
    }
}
