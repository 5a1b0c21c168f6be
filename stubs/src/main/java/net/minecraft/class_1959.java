// Stand-in for the game's Biome (class_1959): used only as a type argument.
package net.minecraft;

public class class_1959 {
}
