package com.obtevan.client.recording;

import com.mojang.authlib.GameProfile;
import com.obtevan.client.mixin.playback.ClientPacketListenerAccessor;
import com.obtevan.client.ui.RecordCheckboxWidget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2539;
import net.minecraft.class_2547;
import net.minecraft.class_2596;
import net.minecraft.class_2678;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_8675;
import net.minecraft.class_9127;

/**
 * Holds the singleton RecordingManager reference for mixin access.
 */
@Environment(EnvType.CLIENT)
public final class RecordingManagerHolder {

    /**
     * Null until set() is called. Every reader here checks for null before use.
     */
    private static RecordingManager instance;

    // Last-seen protocol info — updated by onProtocolChanged.
    private static volatile class_9127<?> currentProtocolInfo;

    // PLAY protocol info — saved when PLAY state begins.
    private static volatile class_9127<?> playProtocolInfo;

    // Saved cookie from the last PLAY protocol setup (for export)
    private static volatile class_8675 savedCookie;

    // Last login packet received in the PLAY protocol.
    private static volatile class_2678 savedLoginPacket;

    // Saved GameProfile of the local player, captured after PLAY setup.
    private static volatile GameProfile savedPlayerGameProfile;

    private RecordingManagerHolder() {}

    public static void set(RecordingManager manager) {
        instance = manager;
    }

    public static RecordingManager get() {
        return instance;
    }

    /**
     * Called for every received packet. Saves the PLAY login packet and forwards to the manager.
     */
    public static void onPacketReceived(class_2596<?> packet, class_2539 protocol) {
        // Only a login packet arriving under PLAY is kept. Each new one replaces the last, whether
        // or not a recording is active, so a mid-session start can inject it.
        if (protocol == class_2539.field_20591
                && packet instanceof class_2678 loginPacket) {
            savedLoginPacket = loginPacket;
        }

        // Read once into a local so the null check and the call use the same instance.
        RecordingManager mgr = instance;
        if (mgr != null) {
            mgr.onPacketReceived(packet, protocol);
        }
    }

    /**
     * Called when the connection switches protocol.
     * On PLAY, saves protocol info, the reconstructed cookie and the local GameProfile.
     * On the class_2539.field_45671 protocol, auto-starts recording if "Record Gameplay" is enabled.
     */
    public static void onProtocolChanged(class_9127<?> protocolInfo, class_2547 listener) {
        // Updated on every switch, before the PLAY-specific handling.
        currentProtocolInfo = protocolInfo;
        if (protocolInfo.comp_2234() == class_2539.field_20591) {
            playProtocolInfo = protocolInfo;
            if (listener instanceof class_634 cpl) {
                // Built right away on the calling thread, from the listener's state at the moment
                // of the switch.
                savedCookie = reconstructCookie(cpl);
                // Capture the local GameProfile later on the client thread,
                // preferring the player list entry when present.
                class_310 mc = class_310.method_1551();
                // The task reads the client's current connection, not the listener passed in. If
                // no connection exists by then, the previous profile is kept.
                mc.execute(() -> {
                    class_634 conn = mc.method_1562();
                    if (conn != null) {
                        // Looks up the player list entry by the profile id, falling back to the
                        // connection's own profile when no entry exists yet.
                        class_640 info = conn.method_2871(conn.method_2879().getId());
                        if (info != null) {
                            savedPlayerGameProfile = info.method_2966();
                        } else {
                            savedPlayerGameProfile = conn.method_2879();
                        }
                    }
                });
            }
        }

        // Auto-start recording on this protocol switch if enabled and not already recording.
        if (protocolInfo.comp_2234() == class_2539.field_45671) {
            RecordingManager mgr = instance;
            if (mgr != null && !mgr.isRecording() && RecordCheckboxWidget.isRecordingEnabled()) {
                class_310 mc = class_310.method_1551();
                mc.execute(() -> {
                    // Re-checked on the client thread, because a start can happen between
                    // scheduling this task and running it.
                    if (!mgr.isRecording()) {
                        mgr.startRecording();
                    }
                });
            }
        }

    }

    /**
     * Reconstruct a listener cookie from a client packet listener.
     * Reads private fields through ClientPacketListenerAccessor.
     */
    private static class_8675 reconstructCookie(class_634 listener) {
        // The cast works only because the accessor interface is mixed into class_634. Argument
        // order must match the class_8675 constructor, including the two null slots.
        ClientPacketListenerAccessor accessor = (ClientPacketListenerAccessor) listener;
        return new class_8675(
                listener.method_2879(),
                accessor.obtevan_getTelemetryManager(),
                listener.method_29091(),
                listener.method_45735(),
                accessor.obtevan_getServerBrand(),
                accessor.obtevan_getServerData(),
                null, // postDisconnectScreen
                accessor.obtevan_getServerCookies(),
                null, // chatState
                accessor.obtevan_getStrictErrorHandling(),
                accessor.obtevan_getCustomReportDetails(),
                accessor.obtevan_getServerLinks()
        );
    }

    /**
     * No-op; stored fields are overwritten on the next connection.
     */
    public static void clearProtocolInfo() {
    }

    public static class_9127<?> getCurrentProtocolInfo() { return currentProtocolInfo; }
    public static class_9127<?> getPlayProtocolInfo() { return playProtocolInfo; }
    public static class_8675 getSavedCookie() { return savedCookie; }
    public static class_2678 getSavedLoginPacket() { return savedLoginPacket; }
    public static GameProfile getSavedPlayerGameProfile() { return savedPlayerGameProfile; }
}
