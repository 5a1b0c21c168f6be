/*
 * Builds a tracking camera path for combat, near_death and exploration highlights that follows the
 * subject entity over time. For each evenly spaced fraction t of the duration, it maps t to a
 * timestamp and asks the tracker for the entity's position at that moment. It then places the
 * camera at a fixed offset on the -X side of that position and above it, and appends an aimed
 * keyframe to the returned path. When no tracked position is available, the highlight's recorded
 * subject position is used instead.
 */
package com.obtevan.client.camera.shots;

import com.obtevan.client.camera.CameraKeyframe;
import com.obtevan.client.camera.CameraPath;
import com.obtevan.client.highlight.Highlight;
import com.obtevan.client.playback.EntityPositionTracker;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A tracking shot: camera follows behind the subject.
 *
 * <p>Matches "combat", "near_death", and "exploration" highlights.
 */
@Environment(EnvType.CLIENT)
public class TrackingShot implements ShotIdiom {

	private static final float OFFSET_BEHIND = 5.0f;
	private static final float OFFSET_UP = 2.5f;

	@Override
	public String name() {
		return "tracking";
	}

	@Override
	public boolean matches(Highlight highlight) {
		return "combat".equals(highlight.category())
				|| "near_death".equals(highlight.category())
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

		for (int i = 0; i < keyframeCount; i++) {
			float t = (float) i / (keyframeCount - 1);

			// Sample position from the tracked entity at the corresponding time
			long timestamp = highlight.startTime() + (long) (t * highlight.durationMs());
			// The lookup is skipped when there is no tracker or the entity id is negative, and a
			// null result from the tracker also falls back to the recorded position below.
			EntityPositionTracker.Location loc = tracker != null && highlight.subjectEntityId() >= 0
					? tracker.getEntityPosition(highlight.subjectEntityId(), timestamp)
					: null;

			double sx = loc != null ? loc.x() : subX;
			double sy = loc != null ? loc.y() : subY;
			double sz = loc != null ? loc.z() : subZ;

			// Place camera behind the subject along the negative X axis
			double camX = sx - OFFSET_BEHIND;
			double camY = sy + OFFSET_UP;
			double camZ = sz;

			// Yaw: look at entity
			float yaw = (float) (Math.toDegrees(Math.atan2(sz - camZ, sx - camX)) - 90.0);
			float dy = (float) ((sy + 1.62) - camY);
			float dist = (float) Math.sqrt((sx - camX) * (sx - camX)
					+ (sz - camZ) * (sz - camZ));
			// The camera sits directly on the -X side, so yaw is always -90, and with a 0.88-block
			// drop over 5 blocks the pitch stays near 10.
			float pitch = (float) -Math.toDegrees(Math.atan2(dy, dist));

			path.addKeyframe(new CameraKeyframe(t, camX, camY, camZ, yaw, pitch, 0f));
		}

		return path;
	}
}
