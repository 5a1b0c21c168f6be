// Stand-in for the game's HumanoidArm (class_1306, Arm).
package net.minecraft;

public enum class_1306 {
    field_6182, // LEFT
    RIGHT;

    public class_1306 method_5928() {
        return this == field_6182 ? RIGHT : field_6182;
    }
}
