// Stand-in for the game's WalkAnimationState (class_8080, LimbAnimator): limb phase and speed.
package net.minecraft;

public class class_8080 {
    private float speedOld, speed, position;

    // Moves the speed a fraction `factor` towards `targetSpeed` and advances the phase by it.
    public void method_48568(float targetSpeed, float factor) {
        speedOld = speed;
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }

    public float method_48572(float partialTick) {
        return position - speed * (1 - partialTick);
    }

    public float method_48570(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }
}
