// Stand-in for the game's ClipContext (class_3959, RaycastContext): the ray's ends and options.
package net.minecraft;

public class class_3959 {
    public final class_243 from;
    public final class_243 to;

    public class_3959(class_243 from, class_243 to, class_3960 shape, class_242 fluid, class_3726 context) {
        this.from = from;
        this.to = to;
    }

    public enum class_3960 {
        field_17558 // COLLIDER
    }

    public enum class_242 {
        field_1348 // NONE
    }
}
