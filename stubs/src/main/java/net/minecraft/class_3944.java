// Stand-in for the game's clientbound OpenScreen (class_3944): opens a container screen; only listed by the replay packet filter.
package net.minecraft;

public class class_3944 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
