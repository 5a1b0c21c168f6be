// Stand-in for the game's clientbound SetExperience (class_2748): the player's experience; only listed by the replay packet filter.
package net.minecraft;

public class class_2748 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
