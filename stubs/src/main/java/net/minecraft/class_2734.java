// Stand-in for the game's clientbound SetCarriedItem (class_2734): the selected hotbar slot; only listed by the replay packet filter.
package net.minecraft;

public class class_2734 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
