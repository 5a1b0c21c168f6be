// Stand-in for the game's InteractionHand (class_1268, Hand).
package net.minecraft;

public enum class_1268 {
    field_5808, // MAIN_HAND
    OFF_HAND
}
