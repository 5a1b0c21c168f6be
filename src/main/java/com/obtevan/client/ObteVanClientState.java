package com.obtevan.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Client-side state for ObteVan.
 * Tracks handshake status, server license state, pending session reports,
 * and last-known licensing state for offline review.
 */
@Environment(EnvType.CLIENT)
public final class ObteVanClientState {
    /**
     * Static-only holder; all state lives in static fields.
     */
    private ObteVanClientState() {}

    @Environment(EnvType.CLIENT)
    public enum HandshakeState {
        /** No handshake sent yet (not connected to a server). */
        NOT_SENT,
        /** Handshake packet sent, waiting for response. */
        PENDING,
        /** Server responded to the handshake. */
        RECEIVED,
        /** Timed out (5 seconds), server likely doesn't have ObteVan. */
        TIMEOUT
    }

    /** Handshake timeout in ticks (5 seconds = 100 ticks). */
    public static final int HANDSHAKE_TIMEOUT_TICKS = 100;

    // ========================================
    // Persistence
    // ========================================
    private static final Path CLIENT_STATE_FILE =
            Path.of("config", "obtevan", "client_state.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ========================================
    // Current connection state
    // ========================================
    private static HandshakeState handshakeState = HandshakeState.NOT_SENT;
    /**
     * This is the tick passed to setHandshakeSent. checkHandshakeTimeout measures elapsed ticks
     * from it.
     */
    private static long handshakeSentTick = 0;
    private static boolean licenseValid = false;
    private static int trialSessionsRemaining = 0;
    private static String serverModVersion = null;
    private static String serverId = null;

    // ========================================
    // Local license preservation for review
    // ========================================
    /** Whether we actually received a handshake this session. */
    private static boolean serverHadMod = false;

    // ========================================
    // Last-known licensing state (persisted)
    // ========================================
    private static boolean lastKnownLicenseValid = true; // generous default
    /**
     * -1 means no trial count has been seen. isLastKnownTrialExhausted treats it as not exhausted,
     * and onExportSessionComplete never decrements it.
     */
    private static int lastKnownTrialSessionsRemaining = -1; // -1 = never seen
    private static String lastKnownServerId = null;

    // ========================================
    // Getters / Setters
    // ========================================

    public static HandshakeState getHandshakeState() {
        return handshakeState;
    }

    public static void setHandshakeState(HandshakeState state) {
        handshakeState = state;
    }

    /**
     * Mark the handshake as sent and record the tick for timeout tracking.
     */
    public static void setHandshakeSent(long currentTick) {
        // This overwrites any earlier state, including TIMEOUT, and restarts the timeout from
        // currentTick.
        handshakeState = HandshakeState.PENDING;
        handshakeSentTick = currentTick;
    }

    /**
     * Check if the handshake has timed out.
     *
     * @param currentTick the current world tick
     * @return true if we just timed out (transitions from PENDING to TIMEOUT)
     */
    public static boolean checkHandshakeTimeout(long currentTick) {
        // The comparison is strict. If the handshake is sent at tick 1000, the first timeout is at
        // tick 1101. After it fires the state is no longer PENDING, so later calls return false.
        if (handshakeState == HandshakeState.PENDING
                && (currentTick - handshakeSentTick) > HANDSHAKE_TIMEOUT_TICKS) {
            handshakeState = HandshakeState.TIMEOUT;
            return true;
        }
        return false;
    }

    public static boolean isLicenseValid() {
        return licenseValid;
    }

    public static void setLicenseValid(boolean valid) {
        licenseValid = valid;
    }

    public static int getTrialSessionsRemaining() {
        return trialSessionsRemaining;
    }

    public static void setTrialSessionsRemaining(int remaining) {
        trialSessionsRemaining = remaining;
    }

    public static String getServerModVersion() {
        return serverModVersion;
    }

    public static void setServerModVersion(String version) {
        serverModVersion = version;
    }

    public static String getServerId() {
        return serverId;
    }

    public static void setServerId(String id) {
        serverId = id;
    }

    /**
     * Check if the last known trial is exhausted (for free mode display).
     * Uses -1 as "unknown/unlimited" default — trial is only exhausted
     * when the license is known invalid or we have a definitive 0 remaining.
     */
    public static boolean isLastKnownTrialExhausted() {
        // The order matters: no server ID wins over an invalid license, and only then is the trial
        // count consulted.
        if (lastKnownServerId == null) return false; // Never connected to ObteVan
        if (!lastKnownLicenseValid) return true;     // Known invalid
        // Only block on a definitive 0
        return lastKnownTrialSessionsRemaining == 0;
    }

    /**
     * Write current licensing state to last-known fields and persist to disk.
     */
    public static void persistLicenseState() {
        // This copies the live fields, so call it while connected. After reset() they hold false,
        // 0 and null.
        lastKnownLicenseValid = licenseValid;
        lastKnownTrialSessionsRemaining = trialSessionsRemaining;
        lastKnownServerId = serverId;
        saveToDisk();
    }

    // ========================================
    // Local license preservation
    // ========================================

    /** Trial sessions remaining preserved from last server. */
    private static int preservedSessionsRemaining = 0;

    /** License valid preserved from last server. */
    private static boolean preservedLicenseValid = false;

    /** Server ID preserved from last server, used for the license check. */
    private static String preservedServerId = null;

    /**
     * Preserve current licensing state for review gating.
     * Call on disconnect before reset().
     */
    public static void preserveForReview() {
        // When the server lacked the mod, Integer.MAX_VALUE marks the session count as unlimited.
        // That makes isTrialForReview false and keeps the exhaustion check from ever hitting 0.
        serverHadMod = (handshakeState == HandshakeState.RECEIVED);
        preservedLicenseValid = licenseValid;
        preservedSessionsRemaining =
                serverHadMod ? trialSessionsRemaining : Integer.MAX_VALUE;
        preservedServerId = serverId;
    }

    /**
     * Check if export is allowed in review mode.
     * No server sighted → always allowed (Personal).
     * Server but no mod → always allowed (client-only).
     * Server with mod → gate by preserved license state.
     */
    public static boolean isExportAllowedForReview() {
        if (!serverHadMod) return true;
        if (!preservedLicenseValid) return false;
        // Only an exact 0 blocks export. Both Integer.MAX_VALUE and negative counts allow it.
        return preservedSessionsRemaining != 0;
    }

    /**
     * Whether the preserved server uses a trial license.
     */
    public static boolean isTrialForReview() {
        // Both the unlimited sentinel and negative counts are excluded, so only a real count from
        // 0 upward counts as a trial.
        return serverHadMod
                && preservedSessionsRemaining >= 0
                && preservedSessionsRemaining != Integer.MAX_VALUE;
    }

    /**
     * Remaining trial sessions from the last server (for review status).
     */
    public static int getReviewSessionsRemaining() {
        if (!serverHadMod) return Integer.MAX_VALUE;
        return preservedSessionsRemaining;
    }

    /**
     * Server ID preserved on disconnect (for license refresh).
     */
    public static String getPreservedServerId() {
        return preservedServerId;
    }

    /**
     * Update preserved license after a refresh on disconnect.
     */
    public static void updatePreservedLicense(boolean valid, int sessionsRemaining) {
        preservedLicenseValid = valid;
        // This overwrites the sentinel as well, with whatever count the refresh returned.
        preservedSessionsRemaining = sessionsRemaining;
    }

    // ========================================
    // Pending session consumptions (per-server)
    // ========================================

    /**
     * Per-server hash → pending session count.
     * Prevents session reports from leaking to the wrong server.
     * Uses SHA-256 hash to avoid leaking raw server IPs in config files.
     */
    private static final Map<String, Integer> pendingSessionsByServer = new HashMap<>();

    /**
     * Current server's address hash, set on join. Used to report sessions.
     */
    private static String currentServerHash = null;

    /**
     * Current server address (raw), kept for command display.
     */
    private static String currentServerAddress = null;

    /**
     * Set the current server for session tracking.
     * Called on join.
     */
    public static void setCurrentServer(String serverAddress) {
        // A null address becomes "localhost", so the hash below never receives null.
        currentServerAddress = serverAddress != null ? serverAddress : "localhost";
        currentServerHash = hashServerAddress(currentServerAddress);

        // Migrate legacy "unknown" keyed reports (one-time, from older mod versions)
        Integer legacy = pendingSessionsByServer.remove("unknown");
        if (legacy != null && legacy > 0) {
            pendingSessionsByServer.merge(currentServerHash, legacy, Integer::sum);
            saveToDisk();
        }
    }

    /**
     * Get the current server's raw address (for display).
     */
    public static String getCurrentServerAddress() {
        return currentServerAddress;
    }

    /**
     * Get the current server's pending session consumptions.
     */
    public static int getPendingSessionConsumptions() {
        // Before any join there is no key, so this reports 0.
        if (currentServerHash == null) return 0;
        return pendingSessionsByServer.getOrDefault(currentServerHash, 0);
    }

    /**
     * Record a session consumption after a successful export.
     */
    public static void onExportSessionComplete() {
        if (currentServerHash != null) {
            // Without a current server nothing is queued for reporting, but the local counters
            // below are still decremented.
            pendingSessionsByServer.merge(currentServerHash, 1, Integer::sum);
        }
        // The unlimited sentinel and 0 are never decremented, so the count cannot go below 0.
        if (preservedSessionsRemaining > 0
                && preservedSessionsRemaining != Integer.MAX_VALUE) {
            preservedSessionsRemaining--;
        }
        if (lastKnownTrialSessionsRemaining > 0) {
            lastKnownTrialSessionsRemaining--;
        }
        // Saved immediately so a completed export's pending report survives a restart.
        saveToDisk();

        int pending = currentServerHash != null
                ? pendingSessionsByServer.getOrDefault(currentServerHash, 0) : 0;
        ObteVanClient.LOGGER.info("[Sessions] Export session completed. Pending reports: {}, local sessions remaining: {}",
                pending, preservedSessionsRemaining);
    }

    /**
     * Clear pending session consumptions after server acknowledges for current server.
     *
     * @param ackedCount the number of sessions the server acknowledged
     */
    public static void clearPendingSessionConsumptions(int ackedCount) {
        if (currentServerHash != null) {
            // For example, with 3 pending, an ack of 5 gives -2 and removes the entry, while an
            // ack of 2 leaves 1. A count never goes negative.
            int remaining = pendingSessionsByServer.getOrDefault(currentServerHash, 0) - ackedCount;
            if (remaining <= 0) {
                pendingSessionsByServer.remove(currentServerHash);
            } else {
                pendingSessionsByServer.put(currentServerHash, remaining);
            }
        }
        // The file is rewritten even when there is no current server and nothing changed.
        saveToDisk();
    }

    /**
     * Hash a server address with SHA-256 (first 16 hex chars).
     * Prevents leaking raw IPs in persisted state.
     */
    private static String hashServerAddress(String address) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(address.getBytes(StandardCharsets.UTF_8));
            // 16 hex characters are the first 8 bytes of the 32-byte digest. The same address
            // always maps to the same key, so pending counts match up across restarts.
            return HexFormat.of().formatHex(hash).substring(0, 16);
        } catch (Exception e) {
            // Fallback: use the address itself (should never happen)
            return address;
        }
    }

    // ========================================
    // Persistence
    // ========================================

    /**
     * Load persisted state (pending sessions + last-known licensing) from disk.
     */
    public static void loadFromDisk() {
        // A missing file leaves every field at its default.
        if (!Files.exists(CLIENT_STATE_FILE)) return;
        try (Reader reader = Files.newBufferedReader(CLIENT_STATE_FILE)) {
            JsonObject obj = GSON.fromJson(reader, JsonObject.class);
            // An empty file parses to null and is treated like a missing one.
            if (obj == null) return;

            // Migrate legacy single-int format
            if (obj.has("pendingSessionReports") && !obj.has("pendingByServer")) {
                // The legacy count is only used when the per-server map is absent. It waits under
                // "unknown" until setCurrentServer migrates it.
                int legacy = obj.get("pendingSessionReports").getAsInt();
                if (legacy > 0) {
                    pendingSessionsByServer.put("unknown", legacy);
                }
            }

            // Load per-server pending sessions
            if (obj.has("pendingByServer")) {
                JsonObject byServer = obj.getAsJsonObject("pendingByServer");
                for (var entry : byServer.entrySet()) {
                    int count = entry.getValue().getAsInt();
                    // Zero and negative counts are dropped, so only positive counts ever enter the
                    // map.
                    if (count > 0) {
                        pendingSessionsByServer.put(entry.getKey(), count);
                    }
                }
            }

            // An absent key keeps the field's default, such as the valid license or the -1 trial
            // count.
            if (obj.has("lastLicenseValid")) {
                lastKnownLicenseValid = obj.get("lastLicenseValid").getAsBoolean();
            }
            if (obj.has("lastTrialSessionsRemaining")) {
                lastKnownTrialSessionsRemaining = obj.get("lastTrialSessionsRemaining").getAsInt();
            }
            if (obj.has("lastServerId")) {
                lastKnownServerId = obj.get("lastServerId").getAsString();
            }
        } catch (IOException e) {
            ObteVanClient.LOGGER.warn("Failed to load client state: {}", e.getMessage());
        }
    }

    /**
     * Save state to disk.
     */
    public static void saveToDisk() {
        try {
            Files.createDirectories(CLIENT_STATE_FILE.getParent());
            // The whole file is rewritten from memory. Zero counts are skipped, and a null server
            // ID is left out so that loading keeps it null.
            try (Writer writer = Files.newBufferedWriter(CLIENT_STATE_FILE)) {
                JsonObject obj = new JsonObject();
                JsonObject byServer = new JsonObject();
                for (var entry : pendingSessionsByServer.entrySet()) {
                    if (entry.getValue() > 0) {
                        byServer.addProperty(entry.getKey(), entry.getValue());
                    }
                }
                obj.add("pendingByServer", byServer);
                // The last-known fields are written, not the live ones. Only persistLicenseState
                // copies live values into them.
                obj.addProperty("lastLicenseValid", lastKnownLicenseValid);
                obj.addProperty("lastTrialSessionsRemaining", lastKnownTrialSessionsRemaining);
                if (lastKnownServerId != null) {
                    obj.addProperty("lastServerId", lastKnownServerId);
                }
                GSON.toJson(obj, writer);
            }
        } catch (IOException e) {
            ObteVanClient.LOGGER.warn("Failed to save client state: {}", e.getMessage());
        }
    }

    /**
     * Reset connection state (call on disconnect).
     */
    public static void reset() {
        // Only the live connection fields are cleared. Preserved, last-known and pending state,
        // plus the current server, all survive a disconnect.
        handshakeState = HandshakeState.NOT_SENT;
        handshakeSentTick = 0;
        licenseValid = false;
        trialSessionsRemaining = 0;
        serverModVersion = null;
        serverId = null;
    }
}
