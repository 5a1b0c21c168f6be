/*
 * Checks the static client state in ObteVanClientState: when an unanswered handshake counts as
 * timed out, which license snapshot decides export after a disconnect, and how pending
 * trial-session reports are kept per server on disk. The disk test runs each game session as
 * Session in a child JVM whose working directory is a temp dir. Each run loads and saves the real
 * state file, so the next run reads what the last one wrote.
 */
package com.obtevan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevan.client.ObteVanClientState.HandshakeState;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class ObteVanClientStateTest {

    @Test
    void handshakeTimesOutAfter100TicksAndReportsOnce() {
        try {
            // Sent at tick 1000: at 1100 exactly 100 ticks have passed and it still waits. At 1101
            // it times out, and only that call returns true, so the later check at 1500 gives
            // false.
            ObteVanClientState.setHandshakeSent(1000);
            assertFalse(ObteVanClientState.checkHandshakeTimeout(1100));
            assertTrue(ObteVanClientState.checkHandshakeTimeout(1101));
            assertEquals(HandshakeState.TIMEOUT, ObteVanClientState.getHandshakeState());
            assertFalse(ObteVanClientState.checkHandshakeTimeout(1500));
            // An answered handshake never times out.
            ObteVanClientState.setHandshakeSent(0);
            ObteVanClientState.setHandshakeState(HandshakeState.RECEIVED);
            assertFalse(ObteVanClientState.checkHandshakeTimeout(500));
        } finally {
            // The state is static; resetting here keeps TIMEOUT from leaking into other tests even
            // when an assertion fails.
            ObteVanClientState.reset();
        }
    }

    /** Connects, gets the handshake state given, then disconnects the way ObteVanClient does. */
    private static boolean exportAllowedAfter(HandshakeState handshake, boolean licensed, int sessions) {
        // Preserve comes before reset, as on a disconnect; the assertions show export is then
        // judged from the snapshot preserveForReview took.
        ObteVanClientState.setHandshakeState(handshake);
        ObteVanClientState.setLicenseValid(licensed);
        ObteVanClientState.setTrialSessionsRemaining(sessions);
        ObteVanClientState.preserveForReview();
        ObteVanClientState.reset();
        return ObteVanClientState.isExportAllowedForReview();
    }

    @Test
    void reviewExportFollowsTheLicenseOfTheServerLeft() {
        assertTrue(exportAllowedAfter(HandshakeState.RECEIVED, true, 2));
        assertFalse(exportAllowedAfter(HandshakeState.RECEIVED, false, 2));
        // Licensed but with 0 trial sessions left is refused, the same as no license.
        assertFalse(exportAllowedAfter(HandshakeState.RECEIVED, true, 0));
        // The refreshed license replaces the preserved one.
        ObteVanClientState.updatePreservedLicense(true, 3);
        assertTrue(ObteVanClientState.isExportAllowedForReview());
        // A server without the mod never gates export.
        assertTrue(exportAllowedAfter(HandshakeState.TIMEOUT, false, 0));
    }

    /**
     * The state file lives at config/obtevan/client_state.json under the working directory, so each
     * game session runs in its own JVM started in a temp directory. Returns what "pending" and
     * "exhausted" printed.
     */
    private static String session(Path gameDir, String... steps) throws Exception {
        // Duplicate locations collapse when several of these classes share a jar or directory.
        Set<String> cp = new LinkedHashSet<>();
        for (Class<?> c : List.of(ObteVanClientStateTest.class, ObteVanClientState.class, ObteVanClient.class, Gson.class, LoggerFactory.class)) {
            cp.add(Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString());
        }
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", String.join(File.pathSeparator, cp), Session.class.getName()));
        cmd.addAll(List.of(steps));
        // stderr is merged so a crash trace reaches the assertion message.
        Process p = new ProcessBuilder(cmd).directory(gameDir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // "RESULT" has six characters, so substring(6) leaves the space-separated values. Without
        // a RESULT line, the raw output goes to the comparison instead.
        return out.lines().filter(l -> l.startsWith("RESULT")).findFirst().orElse(out).substring(6).trim();
    }

    public static class Session {
        public static void main(String[] args) {
            StringBuilder out = new StringBuilder("RESULT");
            for (String step : args) {
                // Steps are "name" or "name=value", split at the first '='. An unknown name
                // throws, the child exits nonzero, and session's exit-code check fails.
                String[] kv = step.split("=", 2);
                switch (kv[0]) {
                    case "load" -> ObteVanClientState.loadFromDisk();
                    case "join" -> ObteVanClientState.setCurrentServer(kv[1]);
                    case "export" -> ObteVanClientState.onExportSessionComplete();
                    case "ack" -> ObteVanClientState.clearPendingSessionConsumptions(Integer.parseInt(kv[1]));
                    case "pending" -> out.append(' ').append(ObteVanClientState.getPendingSessionConsumptions());
                    case "exhausted" -> out.append(' ').append(ObteVanClientState.isLastKnownTrialExhausted());
                    default -> throw new IllegalArgumentException(step);
                }
            }
            System.out.println(out);
        }
    }

    @Test
    void pendingSessionsArePerServerAndSurviveRestarts(@TempDir Path gameDir) throws Exception {
        Path file = gameDir.resolve("config/obtevan/client_state.json");
        Files.createDirectories(file.getParent());
        // Legacy file: one count for no particular server.
        Files.writeString(file, "{\"pendingSessionReports\":2,\"lastLicenseValid\":true,"
                + "\"lastTrialSessionsRemaining\":1,\"lastServerId\":\"srv\"}");

        // The legacy count goes to the first server joined; exports add to the current server only.
        assertEquals("false 2 3 true 0 1", session(gameDir, "load", "exhausted", "join=a.example", "pending",
                "export", "pending", "exhausted", "join=b.example", "pending", "export", "pending"));
        // First run: with 1 session left it is not exhausted. a gets the legacy 2 and its export
        // makes 3, after which it reads exhausted. b starts at 0 and its export makes 1. The saved
        // text then holds neither the legacy key nor any server name as written.
        String saved = Files.readString(file);
        assertFalse(saved.contains("pendingSessionReports") || saved.contains("example"), saved);

        // Second run: exhaustion and a's 3 persisted. ack=5 on b, which has 1, leaves 0, while a
        // keeps 3, so an ack touches only the current server.
        assertEquals("true 3 1 0 3", session(gameDir, "load", "exhausted", "join=a.example", "pending",
                "join=b.example", "pending", "ack=5", "pending", "join=a.example", "pending"));
        JsonObject byServer = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("pendingByServer");
        // Only a's count of 3 is stored; b's zero is dropped.
        assertEquals(List.of(3), byServer.entrySet().stream().map(e -> e.getValue().getAsInt()).toList());
        try (Stream<Path> files = Files.list(gameDir)) {
            // Nothing but config is left in the working directory.
            assertEquals(List.of(gameDir.resolve("config")), files.toList());
        }
    }
}
