// Stand-in for the game's ServerPlayer (class_3222, ServerPlayerEntity).
package net.minecraft;

public class class_3222 extends class_1657 {
    public class_3222(class_1937 level) {
        super(level);
    }

    @Override
    public boolean method_7325() {
        return false;
    }
}
