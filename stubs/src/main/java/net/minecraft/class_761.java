// Stand-in for the game's LevelRenderer (class_761, WorldRenderer): section compile counters.
package net.minecraft;

public class class_761 {
    public int compiledSections;
    public int pendingSections;

    public boolean method_3281() {
        return pendingSections == 0;
    }

    public int method_3246() {
        return compiledSections;
    }
}
