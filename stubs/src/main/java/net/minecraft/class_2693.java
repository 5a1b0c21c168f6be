// Stand-in for the game's clientbound OpenSignEditor (class_2693): opens the sign editor; only listed by the replay packet filter.
package net.minecraft;

public class class_2693 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
