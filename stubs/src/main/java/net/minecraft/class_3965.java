// Stand-in for the game's BlockHitResult (class_3965): hit type, location, block and face.
package net.minecraft;

/**
 * Takes any hit type; the game's is block or miss.
 */
public class class_3965 extends class_239 {
    private final class_240 type;
    private final class_2350 side;
    private final class_2338 pos;

    public class_3965(class_240 type, class_243 location, class_2350 side, class_2338 pos) {
        super(location);
        this.type = type;
        this.side = side;
        this.pos = pos;
    }

    @Override
    public class_240 method_17783() {
        return type;
    }

    public class_2338 method_17777() {
        return pos;
    }

    public class_2350 method_17780() {
        return side;
    }
}
