/*
 * Wires up the client side. It restores persisted state, creates the single RecordingManager,
 * registers receivers, key bindings and commands, and hooks title-screen, block-use, tick and
 * connection events. On join it records the server and sends the handshake plus any pending
 * session reports. Each tick it drives recording and checks for a handshake timeout. On disconnect
 * it preserves licensing for offline review, refreshes it asynchronously, then resets connection
 * state; join and disconnect handling are skipped while a replay is active.
 */
package com.obtevan.client;

import com.obtevan.ObteVanConstants;
import com.obtevan.client.command.ObteVanClientCommand;
import com.obtevan.client.license.ClientLicenseChecker;
import com.obtevan.client.network.ObteVanClientNetworking;
import com.obtevan.client.playback.ReplayHandler;
import com.obtevan.client.recording.RecordingManager;
import com.obtevan.client.recording.RecordingManagerHolder;
import com.obtevan.client.ui.RecordCheckboxWidget;
import com.obtevan.client.ui.RecordingManagementScreen;
import com.obtevan.network.payloads.HandshakeC2S;
import com.obtevan.network.payloads.ReportSessionsC2S;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_442;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class ObteVanClient implements ClientModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Client");

	/**
	 * Created once in onInitializeClient; the event handlers below use it without a null check, so
	 * they rely on that having run.
	 */
	private static RecordingManager recordingManager;

	@Override
	public void onInitializeClient() {
		LOGGER.info("ObteVan Client initializing...");

		// Load persisted state (pending session reports, last-known licensing)
		ObteVanClientState.loadFromDisk();

		// Initialize recording manager
		recordingManager = new RecordingManager(class_310.method_1551());
		RecordingManagerHolder.set(recordingManager);

		// Register packet receivers
		ObteVanClientNetworking.registerReceivers();

		// Register key bindings
		ObteVanKeyBindings.register();

		// Register client commands
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			ObteVanClientCommand.register(dispatcher);
		});

		// The record checkbox and the recordings button on the title screen
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (screen instanceof class_442) {
				Screens.getButtons(screen).add(RecordCheckboxWidget.create(scaledWidth, scaledHeight));
				// Adds a fixed 100 by 20 button at x 6, y 22 that opens RecordingManagementScreen
				// with the current title screen passed in.
				Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43471("obtevan.recordings.button"),
						button -> client.method_1507(new RecordingManagementScreen(screen))).method_46434(6, 22, 100, 20).method_46431());
			}
		});

		// Block placement events for recording hooks
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			// Only reports a placement when field_9236 is set on the world and a recording is
			// running, and only for items that are class_1747.
			if (world.field_9236 && recordingManager.isRecording()) {
				class_1799 stack = player.method_5998(hand);
				if (stack.method_7909() instanceof class_1747 blockItem) {
					class_2338 pos = hitResult.method_17777().method_10093(hitResult.method_17780());
					String blockType = blockItem.method_7711().method_9518().getString();
					recordingManager.notifyBlockPlaced(class_310.method_1551(), pos, blockType);
				}
			}
			return class_1269.field_5811;
		});

		// Client tick for recording updates + handshake timeout
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			ObteVanKeyBindings.handleTick(client);
			recordingManager.onTick();

			// Check handshake timeout (5 seconds = 100 ticks)
			if (client.field_1687 != null) {
				long currentTick = client.field_1687.method_8510();
				// Returns true only on the PENDING to TIMEOUT transition, so the warning is logged
				// once per handshake. It trips once more than 100 ticks have passed: sent at 500,
				// it is first true at 601.
				if (ObteVanClientState.checkHandshakeTimeout(currentTick)) {
					LOGGER.warn("[Handshake] Timed out — server may not have ObteVan installed");
				}
			}
		});

		// Handshake on join + report pending sessions
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// Skip during active replay
			if (ReplayHandler.getActive() != null) {
				// A join during an active replay skips server tracking, the handshake and
				// onJoinServer.
				return;
			}

			class_642 serverData = client.method_1558();
			// This must run before the pending count is read below, because it sets the server
			// hash those counts are keyed by and folds any legacy "unknown" count into it.
			ObteVanClientState.setCurrentServer(serverData != null ? serverData.field_3761 : "localhost");

			try {
				// canSend is false when the server registered no receiver for the handshake, and
				// that case is treated as the mod being absent.
				if (ClientPlayNetworking.canSend(HandshakeC2S.TYPE)) {
					LOGGER.info("[Handshake] Sending handshake to server...");
					ClientPlayNetworking.send(new HandshakeC2S(
							ObteVanConstants.MOD_VERSION, ObteVanConstants.PROTOCOL_VERSION));
					if (client.field_1687 != null) {
						ObteVanClientState.setHandshakeSent(client.field_1687.method_8510());
					} else {
						// With no world, tick 0 is recorded, so the timeout check measures elapsed
						// ticks from zero.
						ObteVanClientState.setHandshakeSent(0L);
					}

					int pending = ObteVanClientState.getPendingSessionConsumptions();
					// Pending reports are sent only if the server can receive them, and the count
					// is not cleared here.
					if (pending > 0 && ClientPlayNetworking.canSend(ReportSessionsC2S.TYPE)) {
						LOGGER.info("[Sessions] Reporting {} pending session(s) to server", pending);
						ClientPlayNetworking.send(new ReportSessionsC2S(pending));
					}
				} else {
					LOGGER.info("[Handshake] Server does not have ObteVan — skipping handshake");
				}
			} catch (Exception e) {
				LOGGER.warn("[Handshake] Failed to send handshake: {}", e.getMessage());
			}

			recordingManager.onJoinServer();
		});

		// Disconnect cleanup + local license preservation
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
			// During replay, disconnect is expected — don't destroy loaded state
			if (ReplayHandler.getActive() != null) {
				LOGGER.debug("Ignoring disconnect during active replay");
				return;
			}

			LOGGER.info("Disconnected — cleaning up ObteVan");

			// Read before reset, which sets the handshake state back to NOT_SENT.
			boolean serverHadMod =
					ObteVanClientState.getHandshakeState() == ObteVanClientState.HandshakeState.RECEIVED;

			// Preserve license cache before reset
			ObteVanClientState.preserveForReview();

			// Refresh preserved license, keyed by the preserved server ID.
			if (serverHadMod) {
				var mc = class_310.method_1551();
				// The check completes asynchronously, possibly after reset has run, so its result
				// is written only to the preserved fields, which reset leaves alone, and it is
				// applied on the client thread via execute.
				ClientLicenseChecker.check(
						ObteVanClientState.getPreservedServerId()
				).thenAccept(result -> mc.execute(() -> {
					ObteVanClientState.updatePreservedLicense(
							result.valid(), result.sessionsRemaining());
				}));
			}

			recordingManager.onDisconnect();
			// Reset comes last so that the preserve step and the refresh above still see this
			// connection's values.
			ObteVanClientState.reset();
		});

		LOGGER.info("ObteVan Client initialized");
	}

	public static RecordingManager getRecordingManager() {
		return recordingManager;
	}
}
