/*
 * Wires the mod's custom packets into Fabric networking. registerPayloads declares four
 * client-to-server and three server-to-client payload types with their codecs, and
 * registerReceivers installs server handlers for the handshake and session-report packets.
 * registerPayloads has to run first, since Fabric rejects a receiver for a type that is not yet in
 * the payload registry. Both handlers consult the LicenseManager held by the ObteVan singleton:
 * the handshake replies with licensing status, and the session report consumes sessions and
 * acknowledges the count.
 */
package com.obtevan.network;

import com.obtevan.ObteVan;
import com.obtevan.ObteVanConstants;
import com.obtevan.license.LicenseManager;
import com.obtevan.license.LicenseState;
import com.obtevan.network.payloads.ExportCompleteC2S;
import com.obtevan.network.payloads.ExportPermissionS2C;
import com.obtevan.network.payloads.ExportRequestC2S;
import com.obtevan.network.payloads.HandshakeC2S;
import com.obtevan.network.payloads.HandshakeResponseS2C;
import com.obtevan.network.payloads.ReportSessionsAckS2C;
import com.obtevan.network.payloads.ReportSessionsC2S;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public class ObteVanNetworking {

    public static void registerPayloads() {
        // Handshake
        PayloadTypeRegistry.playC2S().register(HandshakeC2S.TYPE, HandshakeC2S.CODEC);

        // Export request
        PayloadTypeRegistry.playC2S().register(ExportRequestC2S.TYPE, ExportRequestC2S.CODEC);

        // Export complete
        PayloadTypeRegistry.playC2S().register(ExportCompleteC2S.TYPE, ExportCompleteC2S.CODEC);

        // Session reporting
        PayloadTypeRegistry.playC2S().register(ReportSessionsC2S.TYPE, ReportSessionsC2S.CODEC);

        // S2C
        PayloadTypeRegistry.playS2C().register(HandshakeResponseS2C.TYPE, HandshakeResponseS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(ExportPermissionS2C.TYPE, ExportPermissionS2C.CODEC);
        PayloadTypeRegistry.playS2C().register(ReportSessionsAckS2C.TYPE, ReportSessionsAckS2C.CODEC);
    }

    public static void registerReceivers() {
        // Handle handshake — gate on license status
        ServerPlayNetworking.registerGlobalReceiver(HandshakeC2S.TYPE, (payload, context) -> {
            ObteVan instance = ObteVan.getInstance();
            class_3222 player = context.player();
            LicenseManager lm = instance.getLicenseManager();

            ObteVan.LOGGER.info("[Handshake] Received from {} \u2014 client v{}, protocol {}",
                player.method_5477().getString(), payload.modVersion(), payload.protocolVersion());

            // Check client protocol version compatibility
            if (payload.protocolVersion() != ObteVanConstants.PROTOCOL_VERSION) {
                // A client with a mismatched protocol gets a reply with licensed false and 0
                // sessions, and the handler returns before any license validation runs.
                String mismatchMsg = "Protocol version mismatch. Server: 2, Client: " + payload.protocolVersion();
                ObteVan.LOGGER.warn("[Handshake] Protocol mismatch \u2014 rejecting");
                ServerPlayNetworking.send(player, new HandshakeResponseS2C(
                    ObteVanConstants.MOD_VERSION, ObteVanConstants.PROTOCOL_VERSION,
                    false, 0, mismatchMsg, lm.getServerId()
                ));
                return;
            }

            // Validate the license, then respond
            lm.validateForHandshake(() -> {
                // This runs as the callback given to validateForHandshake, so the reply is built
                // from the state the manager holds when it invokes the callback; message stays
                // null when licensed.
                boolean licensed = lm.isFeatureEnabled();
                String message = licensed ? null : "ObteVan is not currently licensed on this server.";
                // The session field carries the remaining trial count only in TRIAL and -1 in
                // every other state, so ACTIVE, for example, sends -1.
                int sessions = lm.getState() == LicenseState.TRIAL
                    ? lm.getTrialSessionsRemaining()
                    : -1;

                ObteVan.LOGGER.info("[Handshake] Sending response to {}: licensed={}, sessions={}",
                    player.method_5477().getString(), licensed, sessions);

                ServerPlayNetworking.send(player, new HandshakeResponseS2C(
                    "0.1.24", 2,
                    licensed, sessions, message, lm.getServerId()
                ));
            });
        });

        // Handle session reporting
        ServerPlayNetworking.registerGlobalReceiver(ReportSessionsC2S.TYPE, (payload, context) -> {
            ObteVan instance = ObteVan.getInstance();
            class_3222 player = context.player();
            int count = payload.sessionCount();

            // Accepted counts run from 1 to 100 inclusive; 0, negatives or 101 are logged and
            // dropped, with no ack sent and no sessions consumed.
            if (count <= 0 || count > 100) {
                ObteVan.LOGGER.warn("[Sessions] Invalid session count {} from {}", count, player.method_5477().getString());
                return;
            }

            // consumeSessions receives the count plus the player's method_5667 string and name;
            // the ack sent afterwards echoes the same count back.
            instance.getLicenseManager().consumeSessions(count, player.method_5667().toString(), player.method_5477().getString());
            ObteVan.LOGGER.info("[Sessions] {} reported {} completed session(s)", player.method_5477().getString(), count);

            ServerPlayNetworking.send(player, new ReportSessionsAckS2C(count));
        });

    }
}
