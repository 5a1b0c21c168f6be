/*
 * Resolves the licensing API URL by reading config/obtevan/config.properties relative to the
 * working directory. If that file is missing, it first writes one there with the default URL. The
 * OBTEVAN_API_URL environment variable then takes precedence over whatever the file holds.
 */
package com.obtevan.config;

import com.obtevan.ObteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ObteVanConfig {

    private static final String CONFIG_DIR = "config/obtevan";
    private static final String CONFIG_FILE = "config.properties";
    private static final String DEFAULT_API_URL = "https://licensing.example/api/obtevan";

    private String apiUrl;

    private ObteVanConfig() {}

    public static ObteVanConfig load() {
        ObteVanConfig config = new ObteVanConfig();

        Path configDir = Path.of(CONFIG_DIR);
        Path configFile = configDir.resolve(CONFIG_FILE);
        Properties props = new Properties();

        // A read error is only logged, which leaves props empty so the default URL is used below.
        if (Files.exists(configFile)) {
            try (InputStream in = Files.newInputStream(configFile)) {
                props.load(in);
            } catch (IOException e) {
                ObteVan.LOGGER.error("Failed to load config", e);
            }
        } else {
            // Create default config
            try {
                // The directory is created first because newOutputStream does not create missing
                // parent directories.
                Files.createDirectories(configDir);
                props.setProperty("api_url", DEFAULT_API_URL);
                try (OutputStream out = Files.newOutputStream(configFile)) {
                    props.store(out, "ObteVan Server Configuration");
                }
            } catch (IOException e) {
                ObteVan.LOGGER.error("Failed to create default config", e);
            }
        }

        // Environment variable overrides config file
        String envUrl = System.getenv("OBTEVAN_API_URL");
        // The order of precedence is the environment variable, then api_url from the file, then
        // the built-in default, so a file that lacks api_url still yields the default.
        config.apiUrl = envUrl != null ? envUrl : props.getProperty("api_url", DEFAULT_API_URL);

        return config;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
