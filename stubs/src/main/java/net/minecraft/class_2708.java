// Stand-in for the game's ClientboundPlayerPositionPacket (class_2708): a server-set player position.
package net.minecraft;

import java.util.Set;

public class class_2708 implements class_2596<class_2602> {
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;
    private final Set<class_2709> relativeArguments;
    private final int id;

    public class_2708(double x, double y, double z, float yaw, float pitch, Set<class_2709> relativeArguments, int id) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.relativeArguments = relativeArguments;
        this.id = id;
    }

    @Override
    public void method_11054(class_2602 listener) {
        listener.handleMovePlayer(x, y, z, yaw, pitch);
    }
}
