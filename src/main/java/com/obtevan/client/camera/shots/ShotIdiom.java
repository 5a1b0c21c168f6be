package com.obtevan.client.camera.shots;

import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A cinematic shot type that maps a highlight to a camera path.
 *
 * <p>Each shot idiom matches certain highlight categories and generates
 * keyframes at regular intervals along the highlight's time range.
 */
@Environment(EnvType.CLIENT)
public interface ShotIdiom {

	/**
	 * Gets the human-readable name of this shot type.
	 *
	 * @return the shot name
	 */
	String name();

	/**
	 * Tests whether this shot type is appropriate for a highlight.
	 *
	 * @param highlight the highlight to evaluate
	 * @return true if this shot can be used for the highlight
	 */
	boolean matches(Highlight highlight);

	/**
	 * Generates a camera path with keyframes for a highlight.
	 *
	 * @param highlight the highlight to cover
	 * @param tracker   entity position tracker for reference
	 * @return a new camera path for the highlight's time range
	 */
	CameraPath generate(Highlight highlight, EntityPositionTracker tracker);
}
