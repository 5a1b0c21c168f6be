package com.obtevan.client.camera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One camera pose on a path: t is the normalized time within the shot (0.0 - 1.0).
 */
@Environment(EnvType.CLIENT)
public record CameraKeyframe(float t, double x, double y, double z, float yaw, float pitch, float roll) {
}
