// Stand-in for the game's Position (class_2374): something with x, y, z coordinates.
package net.minecraft;

public interface class_2374 {
    double x();

    double y();

    double z();
}
