// Stand-in for the game's HitResult (class_239): hit type and location.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 location;

    protected class_239(class_243 location) {
        this.location = location;
    }

    public abstract class_240 method_17783();

    public class_243 method_17784() {
        return location;
    }

    public enum class_240 {
        MISS, field_1332 // BLOCK
    }
}
