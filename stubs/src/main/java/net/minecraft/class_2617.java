// Stand-in for the game's clientbound AwardStats (class_2617): the player's statistics; only listed by the replay packet filter.
package net.minecraft;

public class class_2617 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
