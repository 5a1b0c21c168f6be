// Stand-in for the game's clientbound PlayerAbilities (class_2696): the player's abilities; only listed by the replay packet filter.
package net.minecraft;

public class class_2696 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
