// Stand-in for the game's ClientLevel (class_638, ClientWorld): a client-side level with a chunk cache.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_631 chunkSource = new class_631(this);

    public class_638(class_5321<class_1937> dimension) {
        super(true, dimension);
    }

    public class_631 method_2935() {
        return chunkSource;
    }
}
