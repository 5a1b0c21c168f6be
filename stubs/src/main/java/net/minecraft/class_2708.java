// Stand-in for the game's ClientboundPlayerPositionPacket (class_2708): a server-set player position.
package net.minecraft;

import java.util.Set;

public record class_2708(double x, double y, double z, float yaw, float pitch, Set<class_2709> relativeArguments, int id)
        implements class_2596<class_2602> {
    @Override
    public void method_11054(class_2602 listener) {
        listener.handleMovePlayer(x, y, z, yaw, pitch);
    }
}
