// Stand-in for the game's MultiBufferSource (class_4597).
package net.minecraft;

public interface class_4597 {
}
