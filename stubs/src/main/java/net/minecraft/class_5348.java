// Stand-in for the game's FormattedText (class_5348, StringVisitable).
package net.minecraft;

public interface class_5348 {
    String getString();
}
