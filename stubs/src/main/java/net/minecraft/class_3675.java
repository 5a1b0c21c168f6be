// Stand-in for the game's InputConstants (class_3675, InputUtil).
package net.minecraft;

public class class_3675 {
    public enum class_307 {
        field_1668
    }
}
