// Stand-in for the game's CommonPlayerSpawnInfo (class_8589): here only the dimension spawned into.
package net.minecraft;

public record class_8589(class_5321<class_1937> comp_1554) {
}
