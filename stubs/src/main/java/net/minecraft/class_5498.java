// Stand-in for the game's CameraType (class_5498, Perspective).
package net.minecraft;

public enum class_5498 {
    field_26664
}
