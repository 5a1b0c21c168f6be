// Stand-in for a clientbound game packet (class_5892, 1.17-era); only listed by the replay packet filter.
package net.minecraft;

public class class_5892 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
