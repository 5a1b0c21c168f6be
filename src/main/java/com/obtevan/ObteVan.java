/*
 * Sets up the server side of the mod. It loads the config, builds a LicenseManager from a
 * LicenseStore and a LicenseValidator that uses the configured API URL, and registers network
 * payloads, receivers and commands. It then hooks server start and server ticks: on start the
 * manager is initialized with the server address and port, and after that periodicValidation runs
 * every VALIDATION_POLL_TICKS ticks with the current player count.
 */
package com.obtevan;

import com.obtevan.command.ObteVanCommand;
import com.obtevan.config.LicenseStore;
import com.obtevan.config.ObteVanConfig;
import com.obtevan.license.LicenseManager;
import com.obtevan.license.LicenseValidator;
import com.obtevan.network.ObteVanNetworking;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObteVan implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger(ObteVanConstants.MOD_ID);

	private static ObteVan instance;
	private ObteVanConfig config;
	private LicenseManager licenseManager;

	/**
	 * Counts server ticks since startup. It is incremented before the modulo check, so with 6000
	 * validation first runs on tick 6000, then on tick 12000, and never on tick 0.
	 */
	private int tickCounter = 0;

	@Override
	public void onInitialize() {
		instance = this;
		LOGGER.info("Initializing ObteVan v{}...", ObteVanConstants.MOD_VERSION);

		// Load config
		config = ObteVanConfig.load();

		// Initialize license store and manager
		LicenseStore store = new LicenseStore();
		// The config has to be loaded before this line because the validator takes its API URL
		// from it.
		LicenseValidator validator = new LicenseValidator(config.getApiUrl());
		licenseManager = new LicenseManager(store, validator);

		// Register networking
		ObteVanNetworking.registerPayloads();
		ObteVanNetworking.registerReceivers();

		// Register commands
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			ObteVanCommand.register(dispatcher);
		});

		// Server lifecycle
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// Falls back to "localhost" when method_3819 returns null.
			String ip = server.method_3819() != null ? server.method_3819() : "localhost";
			int port = server.method_3756();
			licenseManager.initialize(server, ip, port);
			LOGGER.info("ObteVan ready — license state: {}", licenseManager.getState());
		});

		// Periodic validation every 5 minutes (6000 ticks at 20tps)
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			tickCounter++;
			if (tickCounter % ObteVanConstants.VALIDATION_POLL_TICKS == 0) {
				int players = server.method_3760().method_14574();
				licenseManager.periodicValidation(0, players);
			}
		});

		LOGGER.info("ObteVan initialized");
	}

	public static ObteVan getInstance() {
		return instance;
	}

	public ObteVanConfig getConfig() {
		return config;
	}

	public LicenseManager getLicenseManager() {
		return licenseManager;
	}
}
