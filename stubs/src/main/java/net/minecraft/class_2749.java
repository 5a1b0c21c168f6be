// Stand-in for the game's clientbound SetHealth (class_2749): the player's health and food; only listed by the replay packet filter.
package net.minecraft;

public class class_2749 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
