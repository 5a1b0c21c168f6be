// Stand-in for the game's ServerLinks (class_9782).
package net.minecraft;

public record class_9782() {
}
