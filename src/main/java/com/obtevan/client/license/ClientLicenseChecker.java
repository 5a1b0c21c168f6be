package com.obtevan.client.license;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obtevan.config.ObteVanConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight client-side license check that runs off the render thread.
 * Sends the current server identifier to the ObteVan API.
 *
 * This is a single HTTP POST that runs asynchronously.
 *
 * If the check fails (network error, non-200 status, bad response), we assume valid.
 */
@Environment(EnvType.CLIENT)
public final class ClientLicenseChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan LicenseCheck");
    private static final Gson GSON = new Gson();

    private static volatile HttpClient httpClient;
    private static String apiUrl;

    private ClientLicenseChecker() {}

    private static HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (ClientLicenseChecker.class) {
                if (httpClient == null) {
                    httpClient = HttpClient.newBuilder()
                        .connectTimeout(Duration.ofSeconds(5))
                        .executor(class_156.method_18349())
                        .build();
                }
            }
        }
        return httpClient;
    }

    private static String getApiUrl() {
        if (apiUrl == null) {
            try {
                var config = ObteVanConfig.load();
                apiUrl = config.getApiUrl();
            } catch (Exception e) {
                apiUrl = "https://licensing.example/api/obtevan";
            }
        }
        return apiUrl;
    }

    @Environment(EnvType.CLIENT)
    public record CheckResult(boolean valid, int sessionsRemaining) {}

    /**
     * Perform an async client license check. Returns a future that
     * completes with the result. If the check fails, returns valid=true.
     *
     * @param serverId The server identifier (e.g., "mc.server.example:25565")
     * @return CompletableFuture with the check result
     */
    public static CompletableFuture<CheckResult> check(String serverId) {
        if (serverId == null || serverId.isEmpty()) {
            LOGGER.debug("No serverId available, skipping client license check");
            return CompletableFuture.completedFuture(new CheckResult(true, -1));
        }

        return CompletableFuture.supplyAsync(() -> {
            try {
                var body = new JsonObject();
                body.addProperty("serverId", serverId);

                var request = HttpRequest.newBuilder()
                    .uri(URI.create(getApiUrl() + "/client-check"))
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofSeconds(10))
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                    .build();

                HttpResponse<String> response = getHttpClient().send(
                    request, HttpResponse.BodyHandlers.ofString()
                );

                if (response.statusCode() == 200) {
                    var json = GSON.fromJson(response.body(), JsonObject.class);
                    boolean valid = json.get("valid").getAsBoolean();
                    int sessions = json.get("sessionsRemaining").getAsInt();
                    LOGGER.info("Client license check: valid={}, sessions={}", valid, sessions);
                    return new CheckResult(valid, sessions);
                } else {
                    LOGGER.warn("Client license check returned status {}", response.statusCode());
                    // On error, assume valid
                    return new CheckResult(true, -1);
                }
            } catch (Exception e) {
                LOGGER.debug("Client license check failed (non-critical): {}", e.getMessage());
                // On error, assume valid
                return new CheckResult(true, -1);
            }
        }, class_156.method_18349());
    }
}
