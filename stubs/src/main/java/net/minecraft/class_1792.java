// Stand-in for the game's Item (class_1792): named by its id's path.
package net.minecraft;

public class class_1792 {
    public final class_2960 id;

    public class_1792(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.getPath();
    }
}
