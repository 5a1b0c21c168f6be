// Stand-in for the game's clientbound ContainerSetSlot (class_2653): one container slot; only listed by the replay packet filter.
package net.minecraft;

public class class_2653 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
