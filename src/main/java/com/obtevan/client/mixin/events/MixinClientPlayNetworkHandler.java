/*
 * Forwards advancement and respawn events from the network handler to the RecordingManager held by
 * RecordingManagerHolder, and only while one exists and isRecording() is true. Both hooks run at
 * the head of the vanilla handlers, so they read the packet and the client's current level before
 * vanilla applies anything. An advancement is reported only when it has a display and the packet's
 * own progress map marks it done. A respawn is reported only when the target dimension id differs
 * from the current one.
 */
package com.obtevan.client.mixin.events;

import com.obtevan.client.recording.RecordingManager;
import com.obtevan.client.recording.RecordingManagerHolder;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_185;
import net.minecraft.class_1937;
import net.minecraft.class_2724;
import net.minecraft.class_2779;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into {@link class_634} to capture advancement
 * and dimension change (respawn) events during recording.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public class MixinClientPlayNetworkHandler {

    @Inject(method = "handleUpdateAdvancementsPacket", at = @At("HEAD"))
    private void obtevan_onAdvancementUpdate(class_2779 packet, CallbackInfo ci) {
        RecordingManager mgr = RecordingManagerHolder.get();
        if (mgr == null || !mgr.isRecording()) return;
        if (packet.method_11924()) return; // Reset packet, not an actual earn

        class_310 client = class_310.method_1551();
        // Each added holder is looked up by its id (comp_1919) in the packet's progress map. An id
        // with no entry yields null and is skipped, so a holder with no progress in this packet is
        // never reported.
        for (class_8779 holder : packet.method_11928()) {
            class_161 advancement = holder.comp_1920();
            Optional<class_185> display = advancement.comp_1913();
            // An added advancement has only become visible; it is earned when its progress is done.
            class_167 progress = packet.method_11927().get(holder.comp_1919());
            // Advancements without a display (an empty Optional) are never reported, even when
            // done, so every notified advancement has a readable name.
            if (display.isPresent() && progress != null && progress.method_740()) {
                String id = holder.comp_1919().toString();
                String name = display.get().method_811().getString();
                mgr.notifyAdvancement(client, id, name);
            }
        }
    }

    /**
     * At HEAD, field_1687 still refers to the level being left, which is what makes fromDimension
     * the old dimension and not the new one.
     */
    @Inject(method = "handleRespawn", at = @At("HEAD"))
    private void obtevan_onRespawn(class_2724 packet, CallbackInfo ci) {
        RecordingManager mgr = RecordingManagerHolder.get();
        if (mgr == null || !mgr.isRecording()) return;

        class_310 client = class_310.method_1551();
        // With no level loaded the source is "unknown". That never matches a real key string, so
        // the change is still reported.
        String fromDimension = client.field_1687 != null
            ? client.field_1687.method_27983().method_29177().toString()
            : "unknown";
        class_5321<class_1937> toDimKey = packet.comp_1728().comp_1554();
        String toDimension = toDimKey.method_29177().toString();

        // A respawn into the same dimension, such as "minecraft:overworld" to
        // "minecraft:overworld", is dropped.
        if (!fromDimension.equals(toDimension)) {
            mgr.notifyDimensionChange(client, fromDimension, toDimension);
        }
    }
}
