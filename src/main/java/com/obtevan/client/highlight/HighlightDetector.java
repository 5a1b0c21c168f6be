/*
 * Turns a session's event log into a ranked list of highlights. Text input is parsed line by line
 * into GameEvent values, then overlapping fixed-length windows slide across the earliest-to-latest
 * timestamp span. Each non-empty window with a positive HighlightScorer score becomes a candidate
 * Highlight, padded around its peak according to the category the scorer picks. NonMaxSuppression
 * drops candidates too close to a better one, and the survivors, already in descending score
 * order, are cut to the configured maximum. An instance holds only final settings, so separate
 * detect calls share no state.
 */
package com.obtevan.client.highlight;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtevan.ObteVanConstants;
import com.obtevan.client.ObteVanClient;
import com.obtevan.client.events.EventType;
import com.obtevan.client.events.GameEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Runs highlight scoring on parsed events and returns top highlights.
 */
@Environment(EnvType.CLIENT)
public class HighlightDetector {

    /**
     * Window length and stride in milliseconds; a stride shorter than the length makes windows
     * overlap, so one event can feed several candidates.
     */
    private final int windowSizeMs;
    private final int windowStepMs;
    /**
     * Smallest peak-to-peak distance NonMaxSuppression allows between kept highlights, and the cap
     * on how many are returned.
     */
    private final int minGapMs;
    private final int maxHighlights;

    public HighlightDetector() {
        this(ObteVanConstants.WINDOW_SIZE_MS, ObteVanConstants.WINDOW_STEP_MS, ObteVanConstants.MIN_GAP_MS,
                ObteVanConstants.MAX_HIGHLIGHTS);
    }

    /**
     * Values are stored without checks; detect needs a positive step, because a step of zero or
     * less never advances the window loop.
     */
    public HighlightDetector(int windowSizeMs, int windowStepMs, int minGapMs, int maxHighlights) {
        this.windowSizeMs = windowSizeMs;
        this.windowStepMs = windowStepMs;
        this.minGapMs = minGapMs;
        this.maxHighlights = maxHighlights;
    }

    /**
     * Parse NDJSON event data and detect highlights.
     *
     * @param eventsNdjson newline-delimited JSON event data
     * @return top-scoring highlights after non-max suppression
     */
    public List<Highlight> detect(String eventsNdjson) {
        List<GameEvent> events = parseEvents(eventsNdjson);
        return detect(events);
    }

    /**
     * Detect highlights from a list of parsed events.
     */
    public List<Highlight> detect(List<GameEvent> events) {
        if (events.isEmpty()) return List.of();

        int minTime = events.stream().mapToInt(GameEvent::timestamp).min().orElse(0);
        int maxTime = events.stream().mapToInt(GameEvent::timestamp).max().orElse(0);

        // Sliding window scoring
        List<Highlight> candidates = new ArrayList<>();
        int highlightCounter = 0;

        // The last window reaches past maxTime, so the last event is in one. The max() guarantees
        // at least one window when all events span less than one window: min 0, max 4000, size
        // 10000, step 2000 gives bound 0, so one window starts at 0.
        for (int windowStart = minTime;
             windowStart <= Math.max(maxTime - windowSizeMs + windowStepMs, minTime);
             windowStart += windowStepMs) {

            int ws = windowStart;
            // Windows are half-open, [ws, we): an event exactly at we belongs to the next window
            // instead.
            int we = windowStart + windowSizeMs;
            List<GameEvent> windowEvents = events.stream()
                .filter(e -> e.timestamp() >= ws && e.timestamp() < we)
                .collect(Collectors.toList());

            if (windowEvents.isEmpty()) continue;

            double score = HighlightScorer.scoreWindow(windowEvents);
            // Windows whose events carry no scoring signal produce zero and are not turned into
            // candidates.
            if (score <= 0) continue;

            // The peak is the timestamp of the last event in list order, not the largest one; for
            // events at 1000, 3000, 2500 it is 2500.
            int peakTime = windowEvents.stream()
                .mapToInt(GameEvent::timestamp)
                .reduce((a, b) -> b)
                .orElse(ws);

            String category = HighlightScorer.dominantCategory(windowEvents);

            // Asymmetric temporal padding per category
            int[] padding = getTemporalPadding(category);
            // Example: a combat peak at 12000 gives the span 7000 to 15000; a peak at 2000 would
            // give a negative start, which is clamped to 0.
            int startTime = Math.max(0, peakTime - padding[0]);
            int endTime = peakTime + padding[1];

            // The subject position is the mean of the window's event positions; events parsed
            // without a pos object count as the origin.
            double avgX = windowEvents.stream().mapToDouble(GameEvent::x).average().orElse(0);
            double avgY = windowEvents.stream().mapToDouble(GameEvent::y).average().orElse(0);
            double avgZ = windowEvents.stream().mapToDouble(GameEvent::z).average().orElse(0);

            String description = generateDescription(category, windowEvents);
            List<String> eventRefs = windowEvents.stream()
                .map(e -> e.type().name().toLowerCase(Locale.ROOT) + "@" + e.timestamp())
                .collect(Collectors.toList());

            // The counter rises only for accepted candidates, so ids run h1, h2 and so on in
            // window order, and gaps appear once suppression drops some.
            highlightCounter++;
            candidates.add(new Highlight(
                "h" + highlightCounter, score, peakTime, startTime, endTime,
                category, description, eventRefs, -1, avgX, avgY, avgZ
            ));
        }

        // Non-max suppression
        List<Highlight> suppressed = NonMaxSuppression.suppress(candidates, minGapMs);

        // Top N by score
        return suppressed.stream()
            .limit(maxHighlights)
            .collect(Collectors.toList());
    }

    /**
     * Asymmetric temporal padding per highlight category.
     * @return [leadTimeMs, followTimeMs]
     */
    private int[] getTemporalPadding(String category) {
        // Each call builds a new [lead, follow] pair; categories without a case, including
        // unknown, get 3000 ms on each side.
        return switch (category) {
            case "combat" -> new int[]{5000, 3000};
            case "near_death" -> new int[]{3000, 5000};
            case "build" -> new int[]{3000, 5000};
            case "death" -> new int[]{5000, 4000};
            case "exploration" -> new int[]{2000, 6000};
            case "achievement" -> new int[]{2000, 4000};
            default -> new int[]{3000, 3000};
        };
    }

    /**
     * Generate a human-readable description for a highlight.
     */
    private String generateDescription(String category, List<GameEvent> events) {
        int count = events.size();
        return switch (category) {
            case "combat" -> {
                long kills = events.stream().filter(e ->
                    e.type() == EventType.COMBAT_KILL
                ).count();
                // A single kill, or none, falls back to the generic text; two kills read as 2
                // kills in combat.
                yield kills > 1 ? kills + " kills in combat" : "Combat encounter";
            }
            case "death" -> "Player death";
            case "near_death" -> "Near-death escape";
            case "build" -> "Building activity (" + count + " events)";
            case "exploration" -> "Exploration discovery";
            case "achievement" -> "Achievement unlocked";
            default -> count + " events";
        };
    }

    /**
     * Parse NDJSON lines into GameEvent objects.
     */
    private List<GameEvent> parseEvents(String ndjson) {
        List<GameEvent> events = new ArrayList<>();
        if (ndjson == null || ndjson.isBlank()) return events;

        for (String line : ndjson.split("\n")) {
            if (line.isBlank()) continue;
            try {
                JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
                int t = obj.get("t").getAsInt();
                // Type names are uppercased so lowercase names such as combat_kill match the enum
                // constant.
                String typeStr = obj.get("type").getAsString().toUpperCase(Locale.ROOT);
                EventType type;
                try {
                    type = EventType.valueOf(typeStr);
                } catch (IllegalArgumentException e) {
                    continue; // unknown event type
                }

                // pos is optional, but when present it must hold x, y and z; a missing coordinate
                // throws and the whole line is logged and dropped.
                JsonObject pos = obj.getAsJsonObject("pos");
                double x = pos != null ? pos.get("x").getAsDouble() : 0;
                double y = pos != null ? pos.get("y").getAsDouble() : 0;
                double z = pos != null ? pos.get("z").getAsDouble() : 0;

                // data stays null when absent; the scorer checks for null before reading damage
                // fields.
                JsonObject data = obj.has("data") ? obj.getAsJsonObject("data") : null;

                events.add(new GameEvent(t, type, x, y, z, data));
            } catch (Exception e) {
                // skip malformed lines
                ObteVanClient.LOGGER.warn("Failed to parse event: {}", e.getMessage());
            }
        }
        return events;
    }
}
