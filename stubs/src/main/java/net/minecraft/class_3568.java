// Stand-in for the game's LevelLightEngine (class_3568, LightingProvider).
package net.minecraft;

public class class_3568 {
}
