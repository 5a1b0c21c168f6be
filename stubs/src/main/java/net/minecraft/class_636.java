// Stand-in for the game's MultiPlayerGameMode (class_636): the client's block-breaking.
package net.minecraft;

public class class_636 {
    private final class_310 minecraft;

    public class_636(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    // Removes the block; returns false when there is no level or nothing but air at the position.
    public boolean destroyBlock(class_2338 pos) {
        class_638 level = minecraft.field_1687;
        if (level == null || level.method_8320(pos).isAir()) return false;
        level.blocks.remove(pos);
        return true;
    }
}
