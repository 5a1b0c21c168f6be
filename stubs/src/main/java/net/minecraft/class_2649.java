// Stand-in for the game's clientbound ContainerSetContent (class_2649): a container's full contents; only listed by the replay packet filter.
package net.minecraft;

public class class_2649 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
