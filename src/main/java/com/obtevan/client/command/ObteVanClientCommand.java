/*
 * Registers the client-side /sc command with two branches. The record branch flips recording on or
 * off through the recording manager. The shot <type> branch sets or clears the camera director's
 * shot override. Both handlers send a feedback message to the command source and return 1 on
 * success, while setShot returns 0 for a name outside SHOT_TYPES.
 */
package com.obtevan.client.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.obtevan.client.ObteVanClient;
import com.obtevan.client.camera.CameraDirector;
import com.obtevan.client.recording.RecordingManager;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

/**
 * Client-side {@code /sc} command namespace.
 *
 * <p>Registers subcommands for recording and shot override.
 */
@Environment(EnvType.CLIENT)
public class ObteVanClientCommand {

	/**
	 * These are the valid shot arguments; the first five equal the name() values of the shot
	 * classes, and auto stands for clearing the override.
	 */
	private static final List<String> SHOT_TYPES = List.of(
			"orbit", "tracking", "flyby", "crane", "pullback", "auto");

	/**
	 * Registers the {@code /sc} command tree with the client command dispatcher.
	 *
	 * @param dispatcher the client command dispatcher
	 */
	public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
		dispatcher.register(ClientCommandManager.literal("sc")
				.then(ClientCommandManager.literal("record")
						.executes(ObteVanClientCommand::toggleRecord))
				.then(ClientCommandManager.literal("shot")
						.then(ClientCommandManager.argument("type", StringArgumentType.word())
								.suggests((ctx, builder) -> {
									// Suggestions only offer completions, and word() accepts any
									// single token, so setShot must still check membership.
									for (String s : SHOT_TYPES) {
										builder.suggest(s);
									}
									return builder.buildFuture();
								})
								.executes(ObteVanClientCommand::setShot))));
	}

	/**
	 * Toggles recording on/off.
	 */
	private static int toggleRecord(CommandContext<FabricClientCommandSource> context) {
		RecordingManager manager = ObteVanClient.getRecordingManager();
		// The state is read before toggling so the message describes the change just made; reading
		// it afterward would report the opposite.
		boolean wasRecording = manager.isRecording();
		manager.toggleRecording();

		String msg = wasRecording
				? "ObteVan: Recording stopped"
				: "ObteVan: Recording started";
		context.getSource().sendFeedback(class_2561.method_43470(msg));
		return 1;
	}

	/**
	 * Overrides or resets the camera shot type.
	 */
	private static int setShot(CommandContext<FabricClientCommandSource> context) {
		String type = StringArgumentType.getString(context, "type");
		if (!SHOT_TYPES.contains(type)) {
			context.getSource().sendFeedback(
					class_2561.method_43470("ObteVan: Unknown shot type '" + type + "'"));
			return 0;
		}

		if ("auto".equals(type)) {
			// auto passes null, which clears any override instead of storing the literal string.
			CameraDirector.setShotOverride(null);
		} else {
			CameraDirector.setShotOverride(type);
		}

		context.getSource().sendFeedback(
				class_2561.method_43470("ObteVan: Camera shot set to " + type));
		return 1;
	}
}
