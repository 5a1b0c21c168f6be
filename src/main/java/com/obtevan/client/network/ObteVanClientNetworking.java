/*
 * Registers two global play receivers. The first takes the server's handshake reply, stores its
 * fields in ObteVanClientState and persists the license state. The second passes the server's
 * count of acknowledged session reports to the pending-consumption state.
 */
package com.obtevan.client.network;

import com.obtevan.client.ObteVanClient;
import com.obtevan.client.ObteVanClientState;
import com.obtevan.network.payloads.HandshakeResponseS2C;
import com.obtevan.network.payloads.ReportSessionsAckS2C;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Registers all client-side packet receivers.
 */
@Environment(EnvType.CLIENT)
public class ObteVanClientNetworking {

    /**
     * Register all client-bound packet receivers.
     */
    public static void registerReceivers() {
        // Handshake response from server (S2C)
        ClientPlayNetworking.registerGlobalReceiver(
                HandshakeResponseS2C.TYPE,
                (payload, context) -> {
                    // Logs the reply before any state changes, so each received handshake leaves a
                    // trace even if a later step throws.
                    ObteVanClient.LOGGER.info(
                            "[Handshake] Response — server v{}, protocol {}, licensed: {}, sessions: {}",
                            payload.serverModVersion(),
                            payload.protocolVersion(),
                            payload.licenseValid(),
                            payload.trialSessionsRemaining());

                    // Mark handshake received
                    ObteVanClientState.setHandshakeState(
                            ObteVanClientState.HandshakeState.RECEIVED);

                    // Store license status
                    ObteVanClientState.setLicenseValid(payload.licenseValid());
                    // All reply fields are stored before persistLicenseState, so the persisted
                    // snapshot reflects this reply rather than an earlier one.
                    ObteVanClientState.setTrialSessionsRemaining(payload.trialSessionsRemaining());
                    ObteVanClientState.setServerModVersion(payload.serverModVersion());
                    ObteVanClientState.setServerId(payload.serverId());

                    // Persist license state
                    ObteVanClientState.persistLicenseState();

                    // If features are disabled, log the reason
                    if (payload.message() != null && !payload.licenseValid()) {
                        // The message is only logged when the license is invalid; with a valid
                        // license it is not logged at all.
                        ObteVanClient.LOGGER.warn("[Handshake] Features disabled: {}", payload.message());
                    }
                });

        // ReportSessionsAckS2C: server confirms session consumption reports
        ClientPlayNetworking.registerGlobalReceiver(
                ReportSessionsAckS2C.TYPE,
                (payload, context) -> {
                    int consumed = payload.sessionsConsumed();
                    ObteVanClient.LOGGER.info(
                            "[Sessions] Server acknowledged {} session(s) consumed",
                            consumed);
                    // Hands over the server's count as given; for example, an acknowledgement of 2
                    // passes 2 to clearPendingSessionConsumptions.
                    ObteVanClientState.clearPendingSessionConsumptions(consumed);
                });
    }
}
