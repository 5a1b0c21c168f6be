// Stand-in for the game's StatsCounter (class_3469, StatHandler).
package net.minecraft;

public class class_3469 {
}
