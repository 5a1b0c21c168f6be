// Stand-in for the game's LocalPlayer (class_746, ClientPlayerEntity).
package net.minecraft;

/**
 * Uses only the level, unlike the game's.
 */
public class class_746 extends class_742 {
    public class_746(class_310 minecraft, class_638 level, class_634 connection, class_3469 stats,
            class_299 recipeBook, boolean wasShiftKeyDown, boolean wasSprinting) {
        super(level);
    }

    @Override
    public boolean method_7325() {
        return false;
    }

    @Override
    public void swing(class_1268 hand) {
        super.swing(hand);
    }
}
