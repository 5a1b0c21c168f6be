// Stand-in for the game's Packet (class_2596): a packet that hands itself to a listener.
package net.minecraft;

public interface class_2596<T extends class_2547> {
    void method_11054(T listener);
}
