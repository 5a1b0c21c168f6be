// Stand-in for the game's clientbound Recipe (class_2713): recipe book updates; only listed by the replay packet filter.
package net.minecraft;

public class class_2713 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
