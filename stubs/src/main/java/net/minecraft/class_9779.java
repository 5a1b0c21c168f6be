// Stand-in for the game's DeltaTracker (class_9779): frame and tick timing.
package net.minecraft;

public interface class_9779 {
    float method_60636();

    float method_60637(boolean ignoreFrozenGame);

    float method_60638();
}
