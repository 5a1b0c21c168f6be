// Stand-in for the game's Player (class_1657, PlayerEntity).
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    protected class_1657(class_1937 level) {
        super(new class_1299<>("player"), level);
    }

    public abstract boolean method_7325();
}
