/*
 * Builds JSON event payloads for finished or failed exports and posts them to an API endpoint
 * without blocking the caller. Both report methods add shared fields through addCommonFields and
 * then pass the payload to send. send serializes the payload and issues an HTTP POST on the
 * executor returned by class_156.method_18349(). The HTTP client and the base URL are created
 * lazily on first use and kept in static fields, so a config change after the first send is not
 * picked up. Any exception during a send is caught and logged at debug level.
 */
package com.obtevan.client.render;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtevan.ObteVanConstants;
import com.obtevan.client.ObteVanClientState;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.config.ObteVanConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports rendering export outcomes to the ObteVan API.
 * <p>
 * Sends lightweight telemetry events (success or failure).
 * All calls are fire-and-forget — failures are only logged at debug level.
 * </p>
 */
@Environment(EnvType.CLIENT)
public final class ExportTelemetry {

    private static final Logger LOGGER = LoggerFactory.getLogger("ObteVan Telemetry");
    private static final Gson GSON = new Gson();

    /**
     * volatile so that the double-checked lock in getHttpClient publishes a fully built client to
     * other threads.
     */
    private static volatile HttpClient httpClient;
    /**
     * Set on first use by getApiUrl and reused afterwards while it is non-null.
     */
    private static String apiUrl; // loaded from ObteVanConfig

    private ExportTelemetry() {}

    private static HttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (ExportTelemetry.class) {
                if (httpClient == null) {
                    // Connection attempts give up after 5 seconds, and the client's async work
                    // runs on the same executor that send uses.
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
                // Any exception while loading the config falls back to the built-in default URL
                // instead of failing the send.
                apiUrl = ObteVanConfig.load().getApiUrl();
            } catch (Exception e) {
                apiUrl = "https://telemetry.example/api/obtevan";
            }
        }
        return apiUrl;
    }

    /**
     * Report a successful export sequence.
     *
     * @param highlights highlight data (ids, score, category, durationMs)
     * @param totalFrames total frames completed across all highlights
     * @param settings the render settings used
     */
    public static void reportSuccess(List<Highlight> highlights, int totalFrames, RenderSettings settings) {
        // The event field is export_complete here and export_failed in reportFailure; the
        // remaining fields differ per event.
        JsonObject payload = new JsonObject();
        payload.addProperty("event", "export_complete");
        addCommonFields(payload);

        // A null list omits the highlights key entirely, while an empty list sends an empty array.
        if (highlights != null) {
            JsonArray arr = new JsonArray();
            for (Highlight h : highlights) {
                JsonObject hObj = new JsonObject();
                hObj.addProperty("id", h.id());
                hObj.addProperty("category", h.category());
                hObj.addProperty("durationMs", h.durationMs());
                hObj.addProperty("score", h.score());
                arr.add(hObj);
            }
            payload.add("highlights", arr);
        }

        // totalFrames is sent as given, even when no highlights or settings are present.
        payload.addProperty("totalFrames", totalFrames);

        // Null settings leave out the render object; otherwise all six encoder fields are copied
        // into it.
        if (settings != null) {
            JsonObject render = new JsonObject();
            render.addProperty("width", settings.width());
            render.addProperty("height", settings.height());
            render.addProperty("fps", settings.fps());
            render.addProperty("codec", settings.codec());
            render.addProperty("crf", settings.crf());
            render.addProperty("preset", settings.preset());
            payload.add("render", render);
        }

        send(payload);
    }

    /**
     * Report an export failure.
     *
     * @param errorMessage human-readable error description
     * @param highlightIndex which highlight failed (0-based), -1 if unknown
     * @param totalHighlights total highlights in the sequence
     */
    public static void reportFailure(String errorMessage, int highlightIndex, int totalHighlights) {
        JsonObject payload = new JsonObject();
        payload.addProperty("event", "export_failed");
        addCommonFields(payload);
        // A null message is sent as the string unknown, and highlightIndex is passed through
        // unchanged, including -1.
        payload.addProperty("error", errorMessage != null ? errorMessage : "unknown");
        payload.addProperty("highlightIndex", highlightIndex);
        payload.addProperty("totalHighlights", totalHighlights);

        send(payload);
    }

    private static void addCommonFields(JsonObject payload) {
        class_310 mc = class_310.method_1551();
        // Player fields are added only when method_1548() returns non-null, so a payload may lack
        // playerUuid and playerName.
        if (mc.method_1548() != null) {
            payload.addProperty("playerUuid", mc.method_1548().method_44717().toString());
            payload.addProperty("playerName", mc.method_1548().method_1676());
        }

        String serverAddr = ObteVanClientState.getCurrentServerAddress();
        // A missing server address is reported as unknown rather than omitted, unlike the player
        // fields.
        payload.addProperty("serverAddress", serverAddr != null ? serverAddr : "unknown");

        payload.addProperty("modVersion", ObteVanConstants.MOD_VERSION);
        // Instant.toString gives an ISO-8601 UTC timestamp taken when the payload is built, which
        // is earlier than when the async send runs.
        payload.addProperty("clientTimestamp", Instant.now().toString());
    }

    private static void send(JsonObject payload) {
        // Serialization and the URL lookup both happen inside the async task, so the caller
        // returns at once and never sees an exception.
        CompletableFuture.runAsync(() -> {
            try {
                String json = GSON.toJson(payload);

                // The endpoint is the base URL plus /events. Each request times out after 10
                // seconds, separately from the 5-second connect timeout.
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(getApiUrl() + "/events"))
                        .header("Content-Type", "application/json")
                        .timeout(Duration.ofSeconds(10))
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .build();

                // Runs off the caller's thread; the response body is discarded
                getHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
            } catch (Exception e) {
                // Telemetry must never crash the mod — log at debug level only
                LOGGER.debug("Telemetry send failed (non-critical): {}", e.getMessage());
            }
        }, class_156.method_18349());
    }
}
