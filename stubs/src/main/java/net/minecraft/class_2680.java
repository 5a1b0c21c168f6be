// Stand-in for the game's BlockState (class_2680): here one state per block, equal when the blocks' ids are.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean isAir() {
        return block == class_2248.AIR;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block.id.equals(block.id);
    }

    @Override
    public int hashCode() {
        return block.id.hashCode();
    }
}
