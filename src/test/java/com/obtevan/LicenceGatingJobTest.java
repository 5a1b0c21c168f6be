/*
 * Drives two game runs in one directory against the refusing license API and checks the gating.
 * The first run records combat, disconnects and reads the review screen, whose export buttons must
 * be inactive. The second run starts from a saved exhausted trial and follows the title checkbox
 * to the upgrade screen and back.
 */
package com.obtevan;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J16: the refused licence locks the review screen; the exhausted trial offers the upgrade. */
class LicenceGatingJobTest {

    @TempDir Path gameDir;

    /**
     * Each block after a prompt starts with the command it answers, so keeping the blocks that
     * start with screen and a line break yields the screen dumps in order.
     */
    private static List<String> screens(String out) {
        return List.of(out.split("\n> ")).stream().filter(b -> b.startsWith("screen\n")).toList();
    }

    /**
     * Matches the label after an opening quote; the widget's state is the trailing word of its
     * line, and a missing label fails with the whole screen.
     */
    private static String widget(String screen, String label) {
        return screen.lines().filter(l -> l.contains("\"" + label)).findFirst().orElseThrow(() -> new AssertionError(screen));
    }

    @Test
    void j16RefusedLicenceLocksTheReviewAndTheExhaustedTrialOffersTheUpgrade() throws Exception {
        HttpServer api = GameRun.startApi();
        // The finally stops the server even when an assertion fails, which frees its port.
        try {
            String out = GameRun.run(gameDir, api, "join", "key F12", "tick 2", "hurt 5", "tick", "attack zombie 20", "tick",
                    "disconnect", "wait 1500", "tick", "screen", "click Join the community");
            // The refused license reaches the client as invalid with 0 sessions, and this is what
            // locks both export buttons.
            assertTrue(out.contains("Client license check: valid=false, sessions=0"), out);
            String review = screens(out).get(0);
            assertTrue(review.contains("[screen] HighlightReviewScreen"), out);
            assertTrue(review.contains("[screen] text: Export unavailable\n"), review);
            assertTrue(review.contains("[screen] text: ObteVan is not licensed on the server you played on.\n"), review);
            assertTrue(widget(review, "Export Selected").endsWith(" inactive"), review);
            assertTrue(widget(review, "Export Full Recording").endsWith(" inactive"), review);
            assertFalse(widget(review, "Join the community").endsWith(" hidden"), review);
            assertTrue(out.contains("[platform] open https://invite.example/community\n"), out);

            // The directory already exists from the first run. Zero trial sessions here is what
            // makes the Record session checkbox open the exhausted screen.
            Files.writeString(gameDir.resolve("config/obtevan/client_state.json"),
                    "{\"lastServerId\":\"abc\",\"lastLicenseValid\":true,\"lastTrialSessionsRemaining\":0}");
            String trial = GameRun.run(gameDir, api, "click Record session", "screen", "click Upgrade", "click Back", "screen");
            assertTrue(screens(trial).get(0).contains("[screen] TrialExhaustedScreen"), trial);
            assertTrue(trial.contains("[platform] open " + ObteVanConstants.UPGRADE_URL + "\n"), trial);
            // Back from the upgrade screen leads to the class_442 screen.
            assertTrue(screens(trial).get(1).contains("[screen] class_442"), trial);
        } finally {
            api.stop(0);
        }
    }
}
