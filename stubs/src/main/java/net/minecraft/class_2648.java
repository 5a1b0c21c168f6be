// Stand-in for the game's clientbound HorseScreenOpen (class_2648): opens a horse inventory; only listed by the replay packet filter.
package net.minecraft;

public class class_2648 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
