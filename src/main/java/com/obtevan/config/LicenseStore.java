/*
 * Loads the server's license fields from license.json with Gson when the store is built. If the
 * file is missing or unreadable, it falls back to defaults: TRIAL with
 * ObteVanConstants.TRIAL_SESSIONS sessions. save writes the whole record back. Setters change only
 * memory, so callers must call save to persist. A random server id is generated on first use and
 * saved at once, so it stays the same across restarts.
 */
package com.obtevan.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtevan.ObteVan;
import com.obtevan.ObteVanConstants;
import com.obtevan.license.LicenseState;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * The server's license state, kept in config/obtevan/license.json beside config.properties.
 */
public class LicenseStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    /**
     * Never null after the constructor: it holds either the parsed file or a fresh Data.
     */
    private Data data;

    /** What is stored; lastValidated is epoch millis of the last accepted validation, 0 for never. */
    private static class Data {
        String serverId;
        LicenseState state = LicenseState.TRIAL;
        int trialSessionsRemaining = ObteVanConstants.TRIAL_SESSIONS;
        String activationCode;
        long lastValidated;
    }

    public LicenseStore() {
        // A relative path, so it resolves against the process's working directory.
        this(Path.of("config/obtevan"));
    }

    public LicenseStore(Path dir) {
        this.file = dir.resolve("license.json");
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                // Gson returns null for an empty file, and the null check below turns that into
                // defaults.
                data = GSON.fromJson(in, Data.class);
            } catch (IOException | RuntimeException e) {
                ObteVan.LOGGER.error("Failed to load license store", e);
            }
        }
        if (data == null) {
            data = new Data();
        }
        if (data.serverId == null) {
            // Made once, then kept with the rest of the state
            data.serverId = UUID.randomUUID().toString();
            // Saved immediately, so the next start reads the same id instead of generating
            // another.
            save();
        }
    }

    /**
     * synchronized so that two saves never write the file at the same time.
     */
    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                GSON.toJson(data, out);
            }
        } catch (IOException e) {
            // A failed save is only logged; the in-memory values stay as they were set.
            ObteVan.LOGGER.error("Failed to save license store", e);
        }
    }

    public String getServerId() { return data.serverId; }

    public LicenseState getState() { return data.state; }
    public void setState(LicenseState state) { data.state = state; }

    public int getTrialSessionsRemaining() { return data.trialSessionsRemaining; }
    public void setTrialSessionsRemaining(int sessions) { data.trialSessionsRemaining = sessions; }

    public String getActivationCode() { return data.activationCode; }
    public void setActivationCode(String code) { data.activationCode = code; }

    public long getLastValidated() { return data.lastValidated; }
    public void setLastValidated(long epochMillis) { data.lastValidated = epochMillis; }
}
