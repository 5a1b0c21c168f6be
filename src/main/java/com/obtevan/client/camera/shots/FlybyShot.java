/*
 * Builds a flyby camera path for build and exploration highlights. The camera holds a fixed height
 * and a fixed X offset beside the subject's recorded position and moves in a straight line along Z
 * past it. One keyframe is appended for each evenly spaced fraction t of the duration, each aimed
 * at the subject, and the filled path is returned.
 */
package com.obtevan.client.camera.shots;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A flyby shot: camera passes alongside the subject.
 *
 * <p>Matches "build" and "exploration" highlights.
 */
@Environment(EnvType.CLIENT)
public class FlybyShot implements ShotIdiom {

	private static final float FLYBY_DISTANCE = 12.0f;
	private static final float FLYBY_HEIGHT = 4.0f;

	@Override
	public String name() {
		return "flyby";
	}

	@Override
	public boolean matches(Highlight highlight) {
		return "build".equals(highlight.category())
				|| "exploration".equals(highlight.category());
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
		int keyframeCount = Math.max(4, (int) (durationSec * 2));

		double startZ = subZ - FLYBY_DISTANCE;
		double endZ = subZ + FLYBY_DISTANCE;

		for (int i = 0; i < keyframeCount; i++) {
			float t = (float) i / (keyframeCount - 1);

			double camX = subX + 6.0;
			double camY = subY + FLYBY_HEIGHT;
			// Z runs linearly from 12 blocks before the subject to 12 blocks after it, so at t=0.5
			// the camera is level with the subject and only 6 blocks away.
			double camZ = startZ + (endZ - startZ) * t;

			float yaw = (float) (Math.toDegrees(Math.atan2(subZ - camZ, subX - camX)) - 90.0);
			float dy = (float) ((subY + 1.62) - camY);
			float dist = (float) Math.sqrt((subX - camX) * (subX - camX)
					+ (subZ - camZ) * (subZ - camZ));
			// Pitch is largest at the midpoint, about 21.6 when dist is 6, and falls to about 10
			// at both ends, where dist is about 13.4.
			float pitch = (float) -Math.toDegrees(Math.atan2(dy, dist));

			path.addKeyframe(new CameraKeyframe(t, camX, camY, camZ, yaw, pitch, 0f));
		}

		return path;
	}
}
