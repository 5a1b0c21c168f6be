// Stand-in for the game's clientbound Disconnect (class_2661): a server-side disconnect; only listed by the replay packet filter.
package net.minecraft;

public class class_2661 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
