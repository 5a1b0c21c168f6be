// Stand-in for the game's RelativeMovement (class_2709): which position parts of a teleport are relative.
package net.minecraft;

public enum class_2709 {
}
