// Stand-in for a clientbound game title packet (class_5903); only listed by the replay packet filter.
package net.minecraft;

public class class_5903 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
