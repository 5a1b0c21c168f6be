// Stand-in for the game's NarratedElementType (class_6381): kinds of narration parts.
package net.minecraft;

public enum class_6381 {
    field_33788,
    field_33791
}
