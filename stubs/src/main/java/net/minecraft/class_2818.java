// Stand-in for the game's LevelChunk (class_2818, WorldChunk).
package net.minecraft;

public class class_2818 {
    public final class_1923 pos;

    public class_2818(class_1923 pos) {
        this.pos = pos;
    }
}
