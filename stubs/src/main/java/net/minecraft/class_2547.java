// Stand-in for the game's PacketListener (class_2547).
package net.minecraft;

public interface class_2547 {
}
