// Stand-in for the game's TitleScreen (class_442): the screen shown when no world is joined.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Title Screen"));
    }
}
