/*
 * Drives LicenseManager against a local license API that refuses, or against a closed port, and
 * checks the resulting state. The MinecraftServer subclass counts each task handed to execute.
 * Each check waits for one such task and runs it through runServerTask, since validation results
 * are applied there. The tests cover the trial and its stored session count, an active license
 * refused when validation is due, the handshake callback, and grace versus expiry when the API is
 * unreachable.
 */
package com.obtevan.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.ObteVanConstants;
import com.obtevan.config.LicenseStore;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.LicenseApiStandIn;

/** The license rules against the refusing license API stand-in, results applied on the server thread. */
class LicenseManagerTest {

    private static HttpServer api;
    private static String apiUrl;

    @TempDir Path dir;

    /** The server loop: tasks handed to it are counted so a test can wait for them. */
    private final Semaphore queued = new Semaphore(0);
    /**
     * execute still queues through the server; releasing a permit afterwards lets runServerTask
     * block until a task is really queued.
     */
    private final MinecraftServer server = new MinecraftServer() {
        @Override
        public void execute(Runnable task) {
            super.execute(task);
            queued.release();
        }
    };

    @BeforeAll
    static void startApi() throws Exception {
        // Port 0 binds a free port, so the URL is built from the port actually bound.
        api = LicenseApiStandIn.start(0);
        apiUrl = "http://127.0.0.1:" + api.getAddress().getPort();
    }

    @AfterAll
    static void stopApi() {
        api.stop(0);
    }

    private void runServerTask() throws InterruptedException {
        // Waits up to 10 s for one queued task, then runs the queue on the test thread, which acts
        // as the server thread.
        assertTrue(queued.tryAcquire(10, TimeUnit.SECONDS), "no result reached the server thread");
        server.runTasks();
    }

    private LicenseManager start(LicenseStore store, String url) throws InterruptedException {
        LicenseManager lm = new LicenseManager(store, new LicenseValidator(url));
        // initialize starts the first validation; its result arrives as a server task, which
        // callers consume with runServerTask.
        lm.initialize(server, "127.0.0.1", 25565);
        return lm;
    }

    /**
     * Saves an ACTIVE license with code CODE-1, last validated sinceValidation ago, so each test
     * can place it before or after a deadline.
     */
    private static LicenseStore activated(Path dir, Duration sinceValidation) {
        LicenseStore store = new LicenseStore(dir);
        store.setActivationCode("CODE-1");
        store.setState(LicenseState.ACTIVE);
        store.setLastValidated(System.currentTimeMillis() - sinceValidation.toMillis());
        store.save();
        return store;
    }

    @Test
    void trialCountsDownToZeroAndSurvivesRefusals() throws Exception {
        LicenseManager lm = start(new LicenseStore(dir), apiUrl);
        runServerTask(); // the first validation, refused
        assertEquals(LicenseState.TRIAL, lm.getState());
        assertEquals(ObteVanConstants.TRIAL_SESSIONS, lm.getTrialSessionsRemaining());
        assertTrue(lm.isFeatureEnabled());

        // A wrong code is refused: the trial stays and no validation time is recorded.
        lm.activate("WRONG");
        runServerTask();
        assertEquals(LicenseState.TRIAL, lm.getState());
        assertNull(lm.getLastValidated());

        // The trial starts at 10 sessions, since 6 remain after 4. Consuming 100 more clamps at 0
        // rather than going negative, and 0 turns the feature off.
        lm.consumeSessions(4, "uuid", "Alex");
        assertEquals(6, lm.getTrialSessionsRemaining());
        lm.consumeSessions(100, "uuid", "Alex");
        assertEquals(0, lm.getTrialSessionsRemaining());
        assertFalse(lm.isFeatureEnabled());
        assertEquals(0, new LicenseStore(dir).getTrialSessionsRemaining(), "the count is stored");
    }

    @Test
    void activatedLicenseRefusedExpiresBeforeTheHandshakeAnswers() throws Exception {
        // The last validation was VALIDATION_HOURS + 1 hours ago, so validation is due, and the
        // refusal turns ACTIVE into EXPIRED.
        LicenseManager lm = start(activated(dir, Duration.ofHours(ObteVanConstants.VALIDATION_HOURS + 1)), apiUrl);
        runServerTask();
        assertEquals(LicenseState.EXPIRED, lm.getState());
        assertFalse(lm.isFeatureEnabled());

        // Not due again: the callback still runs, on the server thread only
        AtomicReference<LicenseState> seen = new AtomicReference<>();
        // Rewrites the store as validated 1 hour ago; the fresh manager reads it from disk.
        activated(dir, Duration.ofHours(1));
        LicenseManager fresh = start(new LicenseStore(dir), apiUrl);
        fresh.validateForHandshake(() -> seen.set(fresh.getState()));
        // The callback has not run yet; it runs only when runServerTask executes the queued task.
        assertNull(seen.get());
        runServerTask();
        assertEquals(LicenseState.ACTIVE, seen.get());
    }

    @Test
    void unreachableApiGivesGraceThenExpiresByTheStoredTime() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket gives a local port with nothing listening, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String unreachable = "http://127.0.0.1:" + closedPort;

        // Two days since the last validation is within grace while the API cannot be reached, so
        // the feature stays on.
        LicenseManager lm = start(activated(dir, Duration.ofDays(2)), unreachable);
        runServerTask();
        assertEquals(LicenseState.GRACE, lm.getState());
        assertTrue(lm.isFeatureEnabled());

        // GRACE_DAYS + 1 days since the stored last validation ends grace, so the state is
        // EXPIRED.
        LicenseManager late = start(activated(dir, Duration.ofDays(ObteVanConstants.GRACE_DAYS + 1)), unreachable);
        runServerTask();
        assertEquals(LicenseState.EXPIRED, late.getState());
        assertFalse(late.isFeatureEnabled());
    }
}
