package com.obtevan.client.camera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Catmull-Rom spline interpolation for smooth 3D camera paths.
 * Uses centripetal parameterization for natural curves.
 */
@Environment(EnvType.CLIENT)
public class CatmullRomSpline {

    /**
     * With 0.5, each knot spacing is the square root of the distance between neighbouring points,
     * so points 4 blocks apart get spacing 2. Centripetal spacing avoids loops and cusps near
     * closely spaced points.
     */
    private static final float ALPHA = 0.5f; // Centripetal

    /**
     * Interpolate a 3D position along a Catmull-Rom spline defined by 4 control points.
     * @param p0 before start
     * @param p1 start
     * @param p2 end
     * @param p3 after end
     * @param t parameter [0, 1] - position between p1 and p2
     */
    public static class_243 interpolate(class_243 p0, class_243 p1, class_243 p2, class_243 p3, float t) {
        float t01 = (float) Math.pow(p0.method_1022(p1), ALPHA);
        float t12 = (float) Math.pow(p1.method_1022(p2), ALPHA);
        float t23 = (float) Math.pow(p2.method_1022(p3), ALPHA);

        // Avoid division by zero for coincident points
        t01 = Math.max(t01, 1e-6f);
        t12 = Math.max(t12, 1e-6f);
        t23 = Math.max(t23, 1e-6f);

        // Both tangents are scaled by the middle spacing t12, so the cubic below runs from p1 at
        // t=0 to p2 at t=1.
        class_243 m1 = p2.method_1020(p1)
                .method_1019(p1.method_1020(p0).method_1021(1.0 / t01).method_1020(
                        p2.method_1020(p0).method_1021(1.0 / (t01 + t12))).method_1021(t12));

        class_243 m2 = p2.method_1020(p1)
                .method_1019(p3.method_1020(p2).method_1021(1.0 / t23).method_1020(
                        p3.method_1020(p1).method_1021(1.0 / (t12 + t23))).method_1021(t12));

        float t2 = t * t;
        float t3 = t2 * t;

        // This is the cubic Hermite form (2p1 - 2p2 + m1 + m2)t³ + (-3p1 + 3p2 - 2m1 - m2)t² +
        // m1·t + p1.
        return p1.method_1021(2.0)
                .method_1020(p2.method_1021(2.0))
                .method_1019(m1)
                .method_1019(m2)
                .method_1021(t3)
                .method_1019(p1.method_1021(-3.0).method_1019(p2.method_1021(3.0)).method_1020(m1.method_1021(2.0)).method_1020(m2).method_1021(t2))
                .method_1019(m1.method_1021(t))
                .method_1019(p1);
    }

    /**
     * Interpolate camera parameters: position via Catmull-Rom, rotations and time linearly.
     */
    public static CameraKeyframe interpolateKeyframes(CameraKeyframe k0, CameraKeyframe k1,
                                                       CameraKeyframe k2, CameraKeyframe k3, float t) {
        class_243 pos = interpolate(
                new class_243(k0.x(), k0.y(), k0.z()),
                new class_243(k1.x(), k1.y(), k1.z()),
                new class_243(k2.x(), k2.y(), k2.z()),
                new class_243(k3.x(), k3.y(), k3.z()),
                t);

        // Linear interpolation for rotations (simpler, usually fine for small angle deltas)
        float yaw = k1.yaw() + (k2.yaw() - k1.yaw()) * t;
        float pitch = k1.pitch() + (k2.pitch() - k1.pitch()) * t;
        float roll = k1.roll() + (k2.roll() - k1.roll()) * t;

        // Only k1 and k2 feed rotation and time, while k0 and k3 shape position alone. Time runs
        // linearly from k1's value to k2's.
        float time = k1.t() + (k2.t() - k1.t()) * t;

        return new CameraKeyframe(time, pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch, roll);
    }
}
