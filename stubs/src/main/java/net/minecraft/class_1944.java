// Stand-in for the game's LightLayer (class_1944, LightType).
package net.minecraft;

public enum class_1944 {
    field_9282, // BLOCK
    field_9284  // SKY
}
