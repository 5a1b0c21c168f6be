/*
 * Builds a pullback camera path for achievement and near_death highlights. The camera starts close
 * to the subject's recorded position and moves straight outward along one horizontal direction,
 * facing the subject throughout. Each evenly spaced fraction t of the duration yields a keyframe
 * appended to the returned path.
 */
package com.obtevan.client.camera.shots;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A pullback shot: camera starts close and pulls back.
 *
 * <p>Matches "achievement" and "near_death" highlights.
 */
@Environment(EnvType.CLIENT)
public class PullbackShot implements ShotIdiom {

	private static final float START_RADIUS = 3.0f;
	private static final float END_RADIUS = 12.0f;
	private static final float HEIGHT = 2.0f;

	@Override
	public String name() {
		return "pullback";
	}

	@Override
	public boolean matches(Highlight highlight) {
		return "achievement".equals(highlight.category())
				|| "near_death".equals(highlight.category());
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

		// Pull back along a random horizontal direction
		float angle = (float) (Math.random() * Math.PI * 2);

		for (int i = 0; i < keyframeCount; i++) {
			float t = (float) i / (keyframeCount - 1);
			// The radius grows linearly from 3 to 12 blocks; at t=0.5 it is 7.5.
			float radius = START_RADIUS + (END_RADIUS - START_RADIUS) * t;

			double camX = subX + radius * Math.cos(angle);
			double camY = subY + HEIGHT;
			double camZ = subZ + radius * Math.sin(angle);

			float yaw = (float) (Math.toDegrees(Math.atan2(subZ - camZ, subX - camX)) - 90.0);
			float dy = (float) ((subY + 1.62) - camY);
			float dist = (float) Math.sqrt((subX - camX) * (subX - camX)
					+ (subZ - camZ) * (subZ - camZ));
			// The aim point sits 0.38 blocks below the camera, so pitch falls from about 7.2 at
			// radius 3 to about 1.8 at radius 12.
			float pitch = (float) -Math.toDegrees(Math.atan2(dy, dist));

			path.addKeyframe(new CameraKeyframe(t, camX, camY, camZ, yaw, pitch, 0f));
		}

		return path;
	}
}
