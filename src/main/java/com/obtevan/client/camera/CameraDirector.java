/*
 * Turns a list of highlights into one camera path each, in the same order, by choosing a shot type
 * name and passing the highlight and position tracker to the shot idiom with that name. The name
 * comes from a static override when set; otherwise it comes from the highlight's category, with a
 * variety tracker steering away from types used in the last few shots. The tracker is cleared at
 * the start of each generatePaths call, so variety only spans one batch.
 */
package com.obtevan.client.camera;

import com.obtevan.client.camera.shots.CraneShot;
import com.obtevan.client.camera.shots.FlybyShot;
import com.obtevan.client.camera.shots.OrbitShot;
import com.obtevan.client.camera.shots.PullbackShot;
import com.obtevan.client.camera.shots.ShotIdiom;
import com.obtevan.client.camera.shots.TrackingShot;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Generates camera paths for highlight moments using shot idioms
 * and composition scoring.
 */
@Environment(EnvType.CLIENT)
public class CameraDirector {

    /**
     * Static, so a value set here applies to every director instance until it is set back to null;
     * any string is accepted, and one matching no idiom name falls back to the first idiom.
     */
    private static String shotOverride = null;

    public static void setShotOverride(String type) {
        shotOverride = type;
    }

    public static String getShotOverride() {
        return shotOverride;
    }

    private final List<ShotIdiom> shotIdioms;
    private final ShotVarietyTracker varietyTracker;

    // Category to preferred shot type mapping
    private static final Map<String, String[]> CATEGORY_SHOTS = Map.of(
            "combat", new String[]{"tracking", "orbit"},
            "death", new String[]{"orbit", "crane"},
            "near_death", new String[]{"tracking", "pullback"},
            "build", new String[]{"flyby", "orbit"},
            "exploration", new String[]{"flyby", "crane"},
            "achievement", new String[]{"pullback", "orbit"}
    );

    public CameraDirector() {
        this.varietyTracker = new ShotVarietyTracker();
        this.shotIdioms = new ArrayList<>();
        shotIdioms.add(new OrbitShot());
        shotIdioms.add(new TrackingShot());
        shotIdioms.add(new FlybyShot());
        shotIdioms.add(new CraneShot());
        shotIdioms.add(new PullbackShot());
    }

    /**
     * Generate camera paths for all highlights.
     */
    public List<CameraPath> generatePaths(List<Highlight> highlights, EntityPositionTracker tracker) {
        // Clearing first keeps history from an earlier batch from changing the first choices of
        // this one.
        varietyTracker.reset();
        List<CameraPath> paths = new ArrayList<>();

        for (Highlight highlight : highlights) {
            // Select shot type based on category and variety
            String shotType = selectShotType(highlight);

            // Find matching idiom
            ShotIdiom idiom = findIdiom(shotType);
            if (idiom == null) {
                idiom = shotIdioms.get(0); // Fallback to orbit
            }

            // Generate the path
            CameraPath path = idiom.generate(highlight, tracker);
            // Records the chosen name rather than the fallback idiom's, so an unmatched name still
            // enters the history.
            varietyTracker.recordUsed(shotType);

            paths.add(path);
        }

        return paths;
    }

    private String selectShotType(Highlight highlight) {
        if (shotOverride != null) return shotOverride;

        String[] preferred = CATEGORY_SHOTS.getOrDefault(highlight.category(),
                new String[]{"orbit", "tracking"});

        // With three combat highlights, the first gets tracking; tracking is then in the history,
        // so the next two get orbit. The secondary is returned even when it was also used
        // recently.
        String primary = preferred[0];
        String secondary = preferred.length > 1 ? preferred[1] : primary;
        // Switch to the secondary shot when the primary was used recently
        if (varietyTracker.wasRecentlyUsed(primary)) {
            return secondary;
        }
        return primary;
    }

    private ShotIdiom findIdiom(String shotType) {
        for (ShotIdiom idiom : shotIdioms) {
            if (idiom.name().equals(shotType)) return idiom;
        }
        return null;
    }
}
