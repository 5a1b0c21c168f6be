// Stand-in for the game's WorldSessionTelemetryManager (class_7975).
package net.minecraft;

public class class_7975 {
}
