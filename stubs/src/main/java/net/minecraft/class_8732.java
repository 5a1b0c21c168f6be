// Stand-in for the game's ClientConfigurationPacketListener (class_8732).
package net.minecraft;

public interface class_8732 extends class_2547 {
}
