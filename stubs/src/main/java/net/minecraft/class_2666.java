// Stand-in for the game's clientbound ForgetLevelChunk (class_2666): unloads a chunk; only listed by the replay packet filter.
package net.minecraft;

public class class_2666 implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
    }
}
