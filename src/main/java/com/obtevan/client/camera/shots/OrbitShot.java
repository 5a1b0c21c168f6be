/*
 * Builds an orbit camera path for death, achievement and build highlights. The camera circles the
 * subject's recorded position at a fixed radius and height, turning at a fixed angular speed. For
 * each evenly spaced fraction t of the duration, it computes the angle reached, places the camera
 * on the circle and aims it at the subject. Each resulting keyframe is appended to the returned
 * path.
 */
package com.obtevan.client.camera.shots;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * An orbit shot: camera circles around the subject.
 *
 * <p>Matches "death", "achievement", and "build" highlights.
 */
@Environment(EnvType.CLIENT)
public class OrbitShot implements ShotIdiom {

	private static final float RADIUS = 8.0f;
	private static final float HEIGHT_OFFSET = 3.0f;
	private static final float ANGULAR_SPEED = 0.5f; // radians per second

	@Override
	public String name() {
		return "orbit";
	}

	@Override
	public boolean matches(Highlight highlight) {
		return "death".equals(highlight.category())
				|| "achievement".equals(highlight.category())
				|| "build".equals(highlight.category());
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
		int keyframeCount = Math.max(4, (int) (durationSec * 2)); // 2 keyframes per second

		// The sweep grows with duration rather than being one full turn: 10 s gives 5 radians,
		// about 286 degrees, while 2 s gives only 1 radian.
		float totalAngle = ANGULAR_SPEED * durationSec;

		for (int i = 0; i < keyframeCount; i++) {
			float t = (float) i / (keyframeCount - 1);
			float angle = t * totalAngle;

			double camX = subX + RADIUS * Math.cos(angle);
			double camY = subY + HEIGHT_OFFSET;
			double camZ = subZ + RADIUS * Math.sin(angle);

			// Yaw: look at subject
			float yaw = (float) (Math.toDegrees(Math.atan2(subZ - camZ, subX - camX)) - 90.0);
			float dy = (float) ((subY + 1.62) - camY);
			float dist = (float) Math.sqrt((subX - camX) * (subX - camX)
					+ (subZ - camZ) * (subZ - camZ));
			// With a radius of 8 and the aim point 1.38 blocks below the camera, pitch stays near
			// 9.8 at every keyframe.
			float pitch = (float) -Math.toDegrees(Math.atan2(dy, dist));

			path.addKeyframe(new CameraKeyframe(t, camX, camY, camZ, yaw, pitch, 0f));
		}

		return path;
	}
}
