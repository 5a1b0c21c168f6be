/*
 * Hooks the start of the local player's swing so that, while a recording runs, each swing is
 * queued as a timestamped swing action on the recorder. Nothing is written when there is no
 * manager, no active recording or no recorder.
 */
package com.obtevan.client.mixin.recording;

import com.obtevan.client.recording.Recorder;
import com.obtevan.client.recording.RecordingManager;
import com.obtevan.client.recording.RecordingManagerHolder;
import com.obtevan.client.recording.action.PlayerSwingAction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into LocalPlayer to capture player actions.
 *
 * <p>Currently captures:</p>
 * <ul>
 *   <li>swing() — PlayerSwingAction</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class MixinLocalPlayer {

    @Inject(method = "swing", at = @At("HEAD"))
    private void obtevan_captureSwing(class_1268 hand, CallbackInfo ci) {
        try {
            RecordingManager mgr = RecordingManagerHolder.get();
            // These checks run before any action is built, so idle sessions do no work.
            if (mgr == null || !mgr.isRecording()) return;
            Recorder recorder = mgr.getRecorder();
            if (recorder == null) return;

            // Read at HEAD, so the action carries the recorder's time at the moment swing is
            // called.
            int ts = recorder.getTimestamp();
            recorder.writeActionAsync(new PlayerSwingAction(ts));
        } catch (Exception e) {
            // Never break gameplay
        }
    }
}
