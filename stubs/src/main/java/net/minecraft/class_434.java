// Stand-in for the game's ReceivingLevelScreen (class_434): the screen shown while a world loads.
package net.minecraft;

public class class_434 extends class_437 {
    public class_434() {
        super(class_2561.method_43470(""));
    }
}
