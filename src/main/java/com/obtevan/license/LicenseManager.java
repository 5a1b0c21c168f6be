/*
 * Tracks the server's license state in a volatile field that is mirrored into LicenseStore, and
 * decides whether the export feature is enabled. initialize must run first: it records the server,
 * IP and port sent with requests, and validates when the last success is older than
 * ObteVanConstants.VALIDATION_HOURS. Validator futures complete off the server thread, so results
 * go through onServerThread before state changes. For an activated server, ACCEPTED gives ACTIVE
 * and stamps the time; UNREACHABLE within GRACE_DAYS of that stamp gives GRACE; anything else
 * gives EXPIRED.
 */
package com.obtevan.license;

import com.obtevan.ObteVan;
import com.obtevan.ObteVanConstants;
import com.obtevan.config.LicenseStore;
import com.obtevan.license.LicenseValidator.Result;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;

/**
 * The server's license: a trial of export sessions until a code is activated, then validation
 * against the license API, with a grace period while the API cannot be reached.
 */
public class LicenseManager {

    private final LicenseStore store;
    private final LicenseValidator validator;
    private MinecraftServer server;
    private String ip;
    private int port;
    /**
     * volatile so that reads from any thread see the latest value written by initialize or
     * setState.
     */
    private volatile LicenseState state = LicenseState.UNINITIALIZED;

    public LicenseManager(LicenseStore store, LicenseValidator validator) {
        this.store = store;
        this.validator = validator;
    }

    public void initialize(MinecraftServer server, String ip, int port) {
        this.server = server;
        this.ip = ip;
        this.port = port;
        // A server never activated is in trial, whatever state was stored
        state = store.getActivationCode() == null ? LicenseState.TRIAL : store.getState();
        if (needsValidation()) {
            // Fire and forget: the returned future is ignored, so initialize returns before the
            // result is applied.
            validate(0, 0);
        }
    }

    public LicenseState getState() {
        return state;
    }

    public String getServerId() {
        return store.getServerId();
    }

    public int getTrialSessionsRemaining() {
        return store.getTrialSessionsRemaining();
    }

    /** The time of the last successful validation, or null when there was none. */
    public Instant getLastValidated() {
        long last = store.getLastValidated();
        // 0 is the stored marker for a server that was never validated.
        return last == 0 ? null : Instant.ofEpochMilli(last);
    }

    public boolean isFeatureEnabled() {
        // Any other state gives false, for example EXPIRED, or UNINITIALIZED before initialize has
        // run.
        return state == LicenseState.ACTIVE || state == LicenseState.GRACE
            || (state == LicenseState.TRIAL && store.getTrialSessionsRemaining() > 0);
    }

    public void activate(String code) {
        // The code is stored only when the API accepts it. A refused or unreachable activation
        // leaves both store and state untouched.
        validator.activate(getServerId(), code, ip, port).thenAccept(result -> onServerThread(() -> {
            if (result == Result.ACCEPTED) {
                // Set before accepted(), whose save then writes the code together with the new
                // state and timestamp.
                store.setActivationCode(code);
                accepted();
                ObteVan.LOGGER.info("License activated");
            } else {
                ObteVan.LOGGER.warn("License activation failed: {}", result);
            }
        }));
    }

    public void consumeSessions(int count, String playerUuid, String playerName) {
        if (state == LicenseState.TRIAL) {
            // Clamped at 0: with 1 session remaining and a count of 3, 0 is stored rather than -2.
            // Servers in any other state are not decremented but are still reported below.
            store.setTrialSessionsRemaining(Math.max(0, store.getTrialSessionsRemaining() - count));
            store.save();
        }
        // Reported in every state. The result is only logged and never changes the license state.
        validator.reportSessions(getServerId(), count, playerUuid, playerName)
            .thenAccept(result -> ObteVan.LOGGER.info("Session report for {}: {}", playerName, result));
    }

    /** Revalidates when due, then runs the callback on the server thread. */
    public void validateForHandshake(Runnable callback) {
        if (needsValidation()) {
            // The callback waits until the validation result has been applied on the server
            // thread. Zero session and player counts are sent.
            validate(0, 0).thenRun(() -> onServerThread(callback));
        } else {
            onServerThread(callback);
        }
    }

    public void periodicValidation(int sessions, int players) {
        if (needsValidation()) {
            validate(sessions, players);
        }
    }

    private boolean needsValidation() {
        long last = store.getLastValidated();
        // toHours truncates. With a threshold of 24, a validation 23h59m ago is not yet due, while
        // one exactly 24h ago is due. A never-validated store, with 0, is always due.
        return last == 0 || Duration.ofMillis(System.currentTimeMillis() - last).toHours() >= ObteVanConstants.VALIDATION_HOURS;
    }

    /** Completes once the result has been applied on the server thread. */
    private CompletableFuture<Void> validate(int sessions, int players) {
        CompletableFuture<Void> applied = new CompletableFuture<>();
        // Sends the stored activation code, which is null for a server that was never activated.
        validator.validate(getServerId(), store.getActivationCode(), ip, port, sessions, players)
            .thenAccept(result -> onServerThread(() -> {
                apply(result);
                applied.complete(null);
            }));
        return applied;
    }

    private void apply(Result result) {
        boolean activated = store.getActivationCode() != null;
        // Grace is measured from the last accepted validation, not from the first failure. With
        // GRACE_DAYS of 7, a server last accepted 6 days ago that cannot reach the API goes to
        // GRACE, and one accepted 8 days ago goes to EXPIRED. A REFUSED answer expires an
        // activated server at once.
        if (result == Result.ACCEPTED) {
            accepted();
        } else if (activated && result == Result.UNREACHABLE
                && System.currentTimeMillis() - store.getLastValidated() < Duration.ofDays(ObteVanConstants.GRACE_DAYS).toMillis()) {
            setState(LicenseState.GRACE);
        } else if (activated) {
            setState(LicenseState.EXPIRED);
        }
        // A trial the API refuses or cannot be reached for stays as it was
        ObteVan.LOGGER.info("License validation: {} — state {}", result, state);
    }

    private void accepted() {
        // The timestamp is set before setState, whose save persists both values together.
        store.setLastValidated(System.currentTimeMillis());
        setState(LicenseState.ACTIVE);
    }

    private void setState(LicenseState newState) {
        state = newState;
        store.setState(newState);
        store.save();
    }

    /**
     * Without a server, as before initialize, the task runs on the calling thread; for a future
     * callback, that is the thread that completed the future.
     */
    private void onServerThread(Runnable task) {
        if (server != null) {
            server.execute(task);
        } else {
            task.run();
        }
    }
}
