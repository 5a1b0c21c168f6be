/*
 * Builds JSON bodies for three POST endpoints (activation, validation and session reports) and
 * sends them with one shared HttpClient. post maps each answer to ACCEPTED, REFUSED or
 * UNREACHABLE. Transport failures, unparsable bodies and malformed URLs are folded into a Result
 * instead of completing the future exceptionally. The server helper fills the serverId, ip and
 * port fields that activation and validation share.
 */
package com.obtevan.license;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * JSON over HTTP to the license API. Requests run asynchronously, off the server thread.
 */
public class LicenseValidator {

    public enum Result { ACCEPTED, REFUSED, UNREACHABLE }

    private static final Gson GSON = new Gson();

    private final String apiUrl;
    /**
     * The 5-second limit covers opening a connection; post also gives each whole request a
     * 10-second timeout.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();

    public LicenseValidator(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public CompletableFuture<Result> activate(String serverId, String code, String ip, int port) {
        JsonObject body = server(serverId, ip, port);
        body.addProperty("code", code);
        return post("/activate", body);
    }

    public CompletableFuture<Result> validate(String serverId, String code, String ip, int port,
                                              int sessions, int players) {
        JsonObject body = server(serverId, ip, port);
        // For a server that was never activated, code is null and is sent as JSON null.
        body.addProperty("code", code);
        body.addProperty("sessions", sessions);
        body.addProperty("players", players);
        return post("/validate", body);
    }

    public CompletableFuture<Result> reportSessions(String serverId, int count, String playerUuid, String playerName) {
        // Session reports carry no ip or port, so they skip the server helper.
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("count", count);
        body.addProperty("playerUuid", playerUuid);
        body.addProperty("playerName", playerName);
        return post("/sessions", body);
    }

    private static JsonObject server(String serverId, String ip, int port) {
        JsonObject body = new JsonObject();
        body.addProperty("serverId", serverId);
        body.addProperty("ip", ip);
        body.addProperty("port", port);
        return body;
    }

    /**
     * Accepted only on a 200 answer with valid=true; a server error or no answer at all is
     * unreachable; every other answer is a refusal.
     */
    private CompletableFuture<Result> post(String path, JsonObject body) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + path))
                .header("Content-Type", "application/json")
                .timeout(Duration.ofSeconds(10))
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();
            // Failures from sendAsync arrive wrapped, so exceptionally inspects the cause. A
            // connect failure or timeout (an IOException) counts as unreachable; anything else,
            // such as a body that is not JSON, counts as a refusal.
            return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Checked before the 200 test so that every 5xx counts as unreachable; for
                    // example, 503 gives UNREACHABLE while 403 gives REFUSED.
                    if (response.statusCode() >= 500) return Result.UNREACHABLE;
                    if (response.statusCode() != 200) return Result.REFUSED;
                    JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
                    // Even on 200, a missing or false valid field, or a body that parses to null,
                    // is a refusal.
                    boolean valid = json != null && json.has("valid") && json.get("valid").getAsBoolean();
                    return valid ? Result.ACCEPTED : Result.REFUSED;
                })
                .exceptionally(e -> e.getCause() instanceof IOException ? Result.UNREACHABLE : Result.REFUSED);
        } catch (IllegalArgumentException e) {
            // URI.create or the request builder rejects a bad apiUrl + path with
            // IllegalArgumentException, which is reported as unreachable rather than thrown.
            return CompletableFuture.completedFuture(Result.UNREACHABLE);
        }
    }
}
