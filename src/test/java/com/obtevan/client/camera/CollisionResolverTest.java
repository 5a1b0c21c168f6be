/*
 * Checks CollisionResolver.resolve against a level whose blocks are a plain map. An open line
 * keeps the desired camera spot, and a block on the line pulls the camera in front of it. A block
 * right by the subject sends the camera to another clear spot instead.
 */
package com.obtevan.client.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import org.junit.jupiter.api.Test;

class CollisionResolverTest {

    private static List<Double> xyz(class_243 v) {
        return List.of(v.field_1352, v.field_1351, v.field_1350);
    }

    @Test
    void aBlockingBlockPullsTheCameraInFrontOfItOrSendsItAroundAndAClearViewStays() {
        class_638 level = new class_638(new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
                class_2960.method_60655("minecraft", "overworld")));
        class_243 subject = new class_243(0.5, 64, 0.5); // eye at y 65.62
        // The desired spot is 8 blocks along +z from the eye, at eye height, so the ray runs
        // parallel to the z axis.
        class_243 desired = new class_243(0.5, 65.62, 8.5);
        assertEquals(xyz(desired), xyz(CollisionResolver.resolve(level, subject, desired)));

        class_2680 stone = class_2248.byId(class_2960.method_60655("minecraft", "stone")).defaultState;
        level.blocks.put(new class_2338(0, 65, 5), stone);
        // the eye-to-camera ray meets the block's face at z 5: the camera comes 0.5 in front of it
        assertEquals(List.of(0.5, 65.62, 4.5), xyz(CollisionResolver.resolve(level, subject, desired)));

        // a block too close to the subject (front within 2 blocks): a clear spot on the circle of the same radius, 3 higher
        level.blocks.clear();
        // This block's face at z 1 is 0.5 from the eye, inside the 2-block limit.
        level.blocks.put(new class_2338(0, 65, 1), stone);
        class_243 eye = subject.method_1031(0, 1.62, 0);
        class_243 around = CollisionResolver.resolve(level, subject, desired);
        assertNotEquals(xyz(desired), xyz(around));
        // 65.62 + 3: the new spot sits three blocks above the eye.
        assertEquals(68.62, around.field_1351, 1e-9);
        assertEquals(8, Math.hypot(around.field_1352 - eye.field_1352, around.field_1350 - eye.field_1350), 1e-9);
        // A block ray cast from the eye to the new spot hits nothing, so the view from there is
        // clear.
        assertEquals(class_239.class_240.MISS, level.method_17742(new class_3959(eye, around, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, class_3726.method_16194())).method_17783());
    }
}
