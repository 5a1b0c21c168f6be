/*
 * Checks the server-side license jobs and the connection handshake. Each test runs the game with
 * console lines against the refusing license API, then reads the console output and the JSON files
 * under config/obtevan. The json helper parses one of those files, and count tallies matching
 * output lines. Tests that run twice share their directory, so the second run sees the files the
 * first one left.
 */
package com.obtevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server-side jobs and the handshake, each run from the loader stand-in with console lines. */
class ServerJobsTest {

    private static HttpServer api;

    @TempDir Path gameDir;

    @BeforeAll
    static void startApi() throws Exception {
        api = GameRun.startApi();
    }

    @AfterAll
    static void stopApi() {
        api.stop(0);
    }

    private JsonObject json(String file) throws Exception {
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/obtevan").resolve(file))).getAsJsonObject();
    }

    private static long count(String output, String line) {
        return output.lines().filter(l -> l.contains(line)).count();
    }

    @Test
    void j1ServerStartCreatesConfigAndInitializesTheLicense() throws Exception {
        // A run with no lines only starts and quits. The config it writes keeps the default
        // api_url, not the local address GameRun passes in the environment.
        String out = GameRun.run(gameDir, api);
        Properties config = new Properties();
        config.load(Files.newBufferedReader(gameDir.resolve("config/obtevan/config.properties")));
        assertEquals("https://licensing.example/api/obtevan", config.getProperty("api_url"));
        assertTrue(out.contains("ObteVan ready — license state: TRIAL"), out);
    }

    @Test
    void j2StatusShowsTheTrial() throws Exception {
        // A fresh trial shows 10 sessions and no validation yet, and the server id must match the
        // one saved in license.json.
        String out = GameRun.run(gameDir, api, "join", "chat /obtevan status");
        assertTrue(out.contains("State: TRIAL"), out);
        assertTrue(out.contains("Server ID: " + json("license.json").get("serverId").getAsString()), out);
        assertTrue(out.contains("Sessions remaining: 10"), out);
        assertTrue(out.contains("Last validated: never"), out);
    }

    @Test
    void j3ActivationIsRefusedAndTheTrialStays() throws Exception {
        // The wait lets the refused answer arrive before status is asked.
        String out = GameRun.run(gameDir, api, "join", "chat /obtevan activate ABC-123", "wait 1500",
                "chat /obtevan status", "chat /obtevan activate \"\"");
        assertTrue(out.contains("License activation failed: REFUSED"), out);
        assertTrue(out.contains("State: TRIAL"), out);
        assertEquals(1, count(out, "Activating ObteVan license..."), "the empty code never reaches the command");
    }

    @Test
    void j4HandshakeAnswersAndIsPersisted() throws Exception {
        // The client saves the server id and session count from the handshake. The later run
        // without the mod, in the same directory, skips the handshake.
        String out = GameRun.run(gameDir, api, "join", "wait 1500");
        assertTrue(out.contains("[Handshake] Response — server v0.1.24, protocol 2, licensed: true, sessions: 10"), out);
        JsonObject state = json("client_state.json");
        assertEquals(json("license.json").get("serverId"), state.get("lastServerId"));
        assertEquals(10, state.get("lastTrialSessionsRemaining").getAsInt());

        String vanilla = GameRun.run(gameDir, api, List.of("--server-without-mod"), "join", "wait 500");
        assertTrue(vanilla.contains("[Handshake] Server does not have ObteVan — skipping handshake"), vanilla);
        assertFalse(vanilla.contains("[Handshake] Response"), vanilla);
    }

    @Test
    void j5PendingSessionsAreReportedConsumedAndCleared() throws Exception {
        // This is the pendingByServer key for this run's server: the first 16 hex characters of
        // the SHA-256 of localhost. The directory is created here because no earlier run has made
        // it.
        String server = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest("localhost".getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        Path state = gameDir.resolve("config/obtevan/client_state.json");
        Files.createDirectories(state.getParent());
        Files.writeString(state, "{\"pendingByServer\":{\"" + server + "\":3}}");
        String out = GameRun.run(gameDir, api, "join", "wait 1500");
        assertTrue(out.contains("[Sessions] Server acknowledged 3 session(s) consumed"), out);
        // Three pending sessions are reported and consumed, so 10 - 3 leaves 7, and the entry is
        // cleared.
        assertEquals(7, json("license.json").get("trialSessionsRemaining").getAsInt());
        assertEquals(0, json("client_state.json").getAsJsonObject("pendingByServer").size());

        Files.writeString(state, "{\"pendingByServer\":{\"" + server + "\":101}}");
        String refused = GameRun.run(gameDir, api, "join", "wait 1500");
        // A count of 101 is refused: the license stays at 7 and the pending count is kept.
        assertTrue(refused.contains("Invalid session count 101"), refused);
        assertEquals(7, json("license.json").get("trialSessionsRemaining").getAsInt());
        assertEquals(101, json("client_state.json").getAsJsonObject("pendingByServer").get(server).getAsInt());
    }

    @Test
    void j6ValidationRepeatsEvery6000ServerTicks() throws Exception {
        // Validation runs once at start. 5999 ticks bring no second run before the marker chat
        // line, and one more tick, 6000 in all, brings it.
        String out = GameRun.run(gameDir, api, "wait 1000", "tick 5999", "wait 1000", "chat before", "tick 1", "wait 1000");
        String before = out.substring(0, out.indexOf("<Player> before"));
        assertEquals(1, count(before, "License validation: REFUSED — state TRIAL"), out);
        assertEquals(2, count(out, "License validation: REFUSED — state TRIAL"), out);
    }

    @Test
    void j18DisconnectChecksThePreservedLicense() throws Exception {
        // Disconnect cleans up and checks the license kept from the session, which reads invalid
        // with 0 sessions.
        String out = GameRun.run(gameDir, api, "join", "wait 1500", "disconnect", "wait 1500");
        assertTrue(out.contains("Disconnected — cleaning up ObteVan"), out);
        assertTrue(out.contains("Client license check: valid=false, sessions=0"), out);
    }
}
