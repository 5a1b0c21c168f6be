// Stand-in for the game's clientbound SelectAdvancementsTab (class_2729): selects an advancement tab; only listed by the replay packet filter.
package net.minecraft;

public class class_2729 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
