/*
 * Feeds NDJSON event lines into HighlightDetector.detect and checks the highlights it returns:
 * their order, score formula, peak and window bounds, description, event references and subject
 * position. The lines are built with GameEvent.create(...).toJson(). Two further tests cover an
 * event at the very end of a session and type names under a Turkish default locale.
 */
package com.obtevan.client.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.obtevan.client.events.EventType;
import com.obtevan.client.events.GameEvent;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class HighlightDetectorTest {

    /**
     * Builds one line with the same serializer the events use, so the detector is tested against
     * the real line format.
     */
    private static String line(int t, EventType type, double x, double y, double z, JsonObject data) {
        return GameEvent.create(t, type, x, y, z, data).toJson();
    }

    @Test
    void scoresWindowsAndKeepsSpacedPeaksBestFirst() {
        JsonObject hit = new JsonObject();
        hit.addProperty("damage", 6);
        hit.addProperty("health_remaining", 4);
        // Written as EventStreamLogger writes events.ndjson, plus an unknown type and a malformed line.
        String ndjson = Stream.of(
                line(1000, EventType.ADVANCEMENT, 0, 64, 0, null),
                line(20000, EventType.COMBAT_KILL, 10, 64, 10, null),
                line(21000, EventType.COMBAT_DAMAGE_RECEIVED, 12, 64, 10, hit),
                "{\"t\":22000,\"type\":\"teleport\"}",
                "not json",
                line(23000, EventType.COMBAT_KILL, 14, 64, 10, null),
                line(60000, EventType.PLAYER_DEATH, 0, 70, 0, null),
                line(64000, EventType.BLOCK_PLACE, 0, 70, 0, null),
                line(100000, EventType.ITEM_ACQUIRE, 0, 70, 0, null)
        ).collect(Collectors.joining("\n"));

        // The unknown teleport type and the malformed line must be skipped without failing the
        // parse of the other lines.
        List<Highlight> hs = new HighlightDetector().detect(ndjson);

        // Overlapping windows around each moment collapse to one peak per 15 s, in score order.
        assertEquals(List.of("combat", "death", "achievement"), hs.stream().map(Highlight::category).toList());
        Highlight combat = hs.get(0);
        // Two kills (3 each) plus 6/30 damage taken, clutch x1.6 at 4 health, density 1 + 0.3*log2(3).
        double expected = (2 * 3 + 6 / 30.0) * 1.6 * (1 + 0.3 * Math.log(3) / Math.log(2));
        assertEquals(expected, combat.score(), 1e-9);
        // Peak, start and end are absolute session milliseconds; the window brackets the combat
        // events from 20000 to 23000 with padding on both sides.
        assertEquals(23000, combat.peakTime());
        assertEquals(18000, combat.startTime());
        assertEquals(26000, combat.endTime());
        assertEquals("2 kills in combat", combat.description());
        // Refs are type@time strings in event order; the teleport line and the malformed line
        // leave no ref.
        assertEquals(List.of("combat_kill@20000", "combat_damage_received@21000", "combat_kill@23000"), combat.eventRefs());
        // The subject x is 12, the damage event's x, not the first kill's 10 or the second kill's
        // 14.
        assertEquals(12.0, combat.subjectX(), 1e-9);
        // One death outranks the build event in its window: (3 + 0.8*0.15) * 1.3.
        assertEquals(3.12 * 1.3, hs.get(1).score(), 1e-9);
        assertEquals("Player death", hs.get(1).description());
        assertTrue(hs.get(1).score() > hs.get(2).score());
        // The achievement's lead padding is clamped at the session start.
        assertEquals(0, hs.get(2).startTime());
        assertEquals(5000, hs.get(2).endTime());
    }

    @Test
    void eventAtTheEndOfTheSessionIsScored() {
        // The death is the last event of the session, and the input ends with a newline, so detect
        // also sees an empty final line.
        String ndjson = line(0, EventType.BLOCK_PLACE, 0, 64, 0, null) + "\n"
                + line(20000, EventType.PLAYER_DEATH, 0, 64, 0, null) + "\n";

        List<Highlight> hs = new HighlightDetector().detect(ndjson);

        assertTrue(hs.stream().anyMatch(h -> h.category().equals("death") && h.peakTime() == 20000),
                "highlights: " + hs);
    }

    /**
     * Under Turkish rules, case conversion of "i" and "I" gives the dotted and dotless forms, so
     * enum names converted with the default locale would not read "combat_kill"; the test checks
     * both the serialized name and the detector's ref.
     */
    @Test
    void typeNamesAreTheSameUnderATurkishLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            String kill = line(20000, EventType.COMBAT_KILL, 0, 64, 0, null);
            assertTrue(kill.contains("\"type\":\"combat_kill\""), kill);

            List<Highlight> hs = new HighlightDetector().detect(kill);

            assertEquals(List.of("combat_kill@20000"), hs.get(0).eventRefs());
        } finally {
            // Restores the default locale in finally so later tests in the same JVM run under the
            // original one.
            Locale.setDefault(locale);
        }
    }
}
