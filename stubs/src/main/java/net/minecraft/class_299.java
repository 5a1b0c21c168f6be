// Stand-in for the game's ClientRecipeBook (class_299).
package net.minecraft;

public class class_299 {
}
