// Stand-in for the game's BlockGetter (class_1922, BlockView): block lookup and a block raycast over full-cube blocks.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    // Walks the ray cell by cell (Amanatides-Woo DDA); any non-air block counts as a full cube.
    default class_3965 method_17742(class_3959 ctx) {
        // Only the context's start and end are read; the game's clip also honours its block-shape
        // and fluid settings.
        class_243 from = ctx.from, to = ctx.to;
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        int x = (int) Math.floor(from.field_1352), y = (int) Math.floor(from.field_1351), z = (int) Math.floor(from.field_1350);
        class_2350 face = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? class_2350.WEST : class_2350.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? class_2350.DOWN : class_2350.UP) : (dz > 0 ? class_2350.NORTH : class_2350.SOUTH);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = dx != 0 ? Math.abs(1 / dx) : Double.POSITIVE_INFINITY;
        double tDeltaY = dy != 0 ? Math.abs(1 / dy) : Double.POSITIVE_INFINITY;
        double tDeltaZ = dz != 0 ? Math.abs(1 / dz) : Double.POSITIVE_INFINITY;
        double tMaxX = dx > 0 ? (x + 1 - from.field_1352) / dx : dx < 0 ? (x - from.field_1352) / dx : Double.POSITIVE_INFINITY;
        double tMaxY = dy > 0 ? (y + 1 - from.field_1351) / dy : dy < 0 ? (y - from.field_1351) / dy : Double.POSITIVE_INFINITY;
        double tMaxZ = dz > 0 ? (z + 1 - from.field_1350) / dz : dz < 0 ? (z - from.field_1350) / dz : Double.POSITIVE_INFINITY;
        double t = 0;
        while (true) {
            class_2338 pos = new class_2338(x, y, z);
            if (!method_8320(pos).isAir()) {
                return new class_3965(class_239.class_240.field_1332, from.method_1019(new class_243(dx, dy, dz).method_1021(t)), face, pos);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? class_2350.WEST : class_2350.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? class_2350.DOWN : class_2350.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? class_2350.NORTH : class_2350.SOUTH;
            }
            if (t > 1) {
                // The miss face is the last boundary crossed; the game's miss uses the direction
                // nearest the start-minus-end vector.
                return new class_3965(class_239.class_240.MISS, to, face, class_2338.method_49638(to));
            }
        }
    }
}
