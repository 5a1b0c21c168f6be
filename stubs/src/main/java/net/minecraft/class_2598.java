// Stand-in for the game's PacketFlow (class_2598): the direction of a connection.
package net.minecraft;

public enum class_2598 {
    field_11942
}
