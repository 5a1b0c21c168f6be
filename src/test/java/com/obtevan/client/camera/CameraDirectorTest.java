/*
 * Checks how CameraDirector picks a shot type per highlight. It takes the category's preferred
 * shot unless that shot is among the last three picked, and the history starts fresh on each
 * generatePaths call. The sc shot command forces one type for every highlight until auto. The test
 * highlights differ only in category, so category and history alone decide the shot.
 */
package com.obtevan.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.brigadier.CommandDispatcher;
import com.obtevan.client.command.ObteVanClientCommand;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;
import java.util.List;
import java.util.stream.Stream;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import org.junit.jupiter.api.Test;

class CameraDirectorTest {

    private static List<String> shots(CameraDirector director, String... categories) {
        List<Highlight> hs = Stream.of(categories)
                .map(c -> new Highlight("h", 1, 3000, 0, 6000, c, "", List.of(), -1, 0, 64, 0))
                .toList();
        return director.generatePaths(hs, new EntityPositionTracker()).stream().map(CameraPath::getShotType).toList();
    }

    @Test
    void picksTheCategoryShotAndAvoidsTheLastThreeShots() {
        // Death falls to crane because orbit was picked just before it.
        CameraDirector director = new CameraDirector();
        // combat prefers tracking, then orbit; death orbit, then crane; build flyby.
        // The fifth combat may track again: tracking has left the three-shot history.
        assertEquals(List.of("tracking", "orbit", "crane", "flyby", "tracking"),
                shots(director, "combat", "combat", "death", "build", "combat"));
        // Each call starts a fresh history.
        assertEquals(List.of("tracking"), shots(director, "combat"));
    }

    @Test
    void scShotOverridesEveryHighlightUntilAuto() throws Exception {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ObteVanClientCommand.register(dispatcher);
        // Messages the command sends back are dropped; only the returned status is checked: 1
        // accepted, 0 refused.
        FabricClientCommandSource source = message -> { };
        CameraDirector director = new CameraDirector();
        // The override is static and outlives this director, so it is cleared even when an
        // assertion fails.
        try {
            assertEquals(1, dispatcher.execute("sc shot crane", source));
            assertEquals(List.of("crane", "crane"), shots(director, "combat", "build"));
            // An unknown type is refused and leaves the override as it was.
            assertEquals(0, dispatcher.execute("sc shot Orbit", source));
            assertEquals(List.of("crane"), shots(director, "death"));
            assertEquals(1, dispatcher.execute("sc shot auto", source));
            // After auto the history starts fresh, so two combats give tracking and then orbit
            // again.
            assertEquals(List.of("tracking", "orbit"), shots(director, "combat", "combat"));
        } finally {
            CameraDirector.setShotOverride(null);
        }
    }
}
