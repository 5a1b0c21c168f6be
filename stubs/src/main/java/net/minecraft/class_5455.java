// Stand-in for the game's RegistryAccess (class_5455) and its frozen form (class_6890).
package net.minecraft;

public interface class_5455 {
    interface class_6890 extends class_5455 {
    }
}
