/*
 * Builds a crane camera path for exploration highlights. The camera holds a fixed offset of 6
 * blocks in X and Z from the subject's recorded position and descends from 20 to 3 blocks above it
 * while aiming at it. One keyframe is added to a new path for each evenly spaced fraction t of the
 * duration, and that path is returned.
 */
package com.obtevan.client.camera.shots;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A crane shot: camera descends from high above toward the subject.
 *
 * <p>Matches "exploration" highlights.
 */
@Environment(EnvType.CLIENT)
public class CraneShot implements ShotIdiom {

	private static final float START_HEIGHT = 20.0f; // blocks above subject
	private static final float END_HEIGHT = 3.0f;     // blocks above subject
	private static final float RADIUS = 6.0f;

	@Override
	public String name() {
		return "crane";
	}

	@Override
	public boolean matches(Highlight highlight) {
		return "exploration".equals(highlight.category());
	}

	@Override
	public CameraPath generate(Highlight highlight, EntityPositionTracker tracker) {
		CameraPath path = new CameraPath(highlight.id(), name(),
				highlight.subjectEntityId(),
				highlight.startTime(), highlight.endTime());

		double subX = highlight.subjectX();
		double subY = highlight.subjectY();
		double subZ = highlight.subjectZ();

		float durationSec = highlight.durationMs() / 1000f;
		// The count is two per second with a floor of four, which keeps keyframeCount - 1 nonzero;
		// 1000 ms gives 4 keyframes and 5000 ms gives 10.
		int keyframeCount = Math.max(4, (int) (durationSec * 2));

		for (int i = 0; i < keyframeCount; i++) {
			float t = (float) i / (keyframeCount - 1);

			double camX = subX + RADIUS;
			double camY = subY + START_HEIGHT + (END_HEIGHT - START_HEIGHT) * t;
			double camZ = subZ + RADIUS;

			float yaw = (float) (Math.toDegrees(Math.atan2(subZ - camZ, subX - camX)) - 90.0);
			float dy = (float) ((subY + 1.62) - camY);
			float dist = (float) Math.sqrt((subX - camX) * (subX - camX)
					+ (subZ - camZ) * (subZ - camZ));
			// At t=0 the aim point is 18.38 blocks below the camera over about 8.49 blocks of
			// horizontal distance, giving a pitch of about 65; at t=1 the pitch is about 9.
			float pitch = (float) -Math.toDegrees(Math.atan2(dy, dist));

			path.addKeyframe(new CameraKeyframe(t, camX, camY, camZ, yaw, pitch, 0f));
		}

		return path;
	}
}
