package com.obtevan.client.mixin.recording;

import com.obtevan.client.recording.RecordingManagerHolder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2539;
import net.minecraft.class_2547;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_8732;
import net.minecraft.class_9127;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public class MixinConnection {

    /**
     * HEAD inject into genericsFtw, which invokes every packet handler.
     * Picks the protocol from the listener type (play or configuration)
     * and forwards the packet to the recording manager.
     */
    @Inject(method = "genericsFtw", at = @At("HEAD"))
    private static void obtevan_capturePacket(class_2596<?> packet,
            class_2547 listener, CallbackInfo ci) {
        // At HEAD the packet is forwarded before its handler runs, so it is recorded even if the
        // handler later fails. Only Exception is caught, so Errors still propagate.
        try {
            // Listeners that are neither class_2602 nor class_8732 are skipped, so those packets
            // are never recorded.
            if (listener instanceof class_2602) {
                RecordingManagerHolder.onPacketReceived(packet,
                        class_2539.field_20591);
            } else if (listener instanceof class_8732) {
                RecordingManagerHolder.onPacketReceived(packet,
                        class_2539.field_45671);
            }
        } catch (Exception e) {
            // Never propagate recording errors into networking
        }
    }

    /**
     * HEAD inject into setupInboundProtocol; forwards the new inbound
     * protocol and its listener to the recording manager.
     */
    @Inject(method = "setupInboundProtocol", at = @At("HEAD"))
    private <T extends class_2547> void obtevan_captureProtocol(
            class_9127<T> protocolInfo, T listener,
            CallbackInfo ci) {
        // At HEAD the recording manager learns of the protocol before the connection applies it.
        try {
            RecordingManagerHolder.onProtocolChanged(protocolInfo, listener);
        } catch (Exception e) {
            // Never propagate recording errors into networking
        }
    }
}
