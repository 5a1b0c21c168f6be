// Stand-in for the game's clientbound OpenBook (class_3895): opens a book; only listed by the replay packet filter.
package net.minecraft;

public class class_3895 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
