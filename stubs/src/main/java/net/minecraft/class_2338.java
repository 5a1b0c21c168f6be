// Stand-in for the game's BlockPos (class_2338): block coordinates, flooring and neighbours.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_49638(class_2374 pos) {
        return method_49637(pos.x(), pos.y(), pos.z());
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_10084() {
        return method_10093(class_2350.UP);
    }

    public class_2338 method_10093(class_2350 dir) {
        return new class_2338(method_10263() + dir.stepX, method_10264() + dir.stepY, method_10260() + dir.stepZ);
    }
}
