/*
 * Records a swing at a given timestamp, encoded as a single VarInt; a negative timestamp takes
 * five bytes.
 */
package com.obtevan.client.recording.action;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record PlayerSwingAction(int timestamp) implements Action {
    public static final String ID = "obtevan:player_swing";

    @Override public String id() { return ID; }

    @Override
    public void write(DataOutputStream out) throws IOException {
        ActionRegistry.writeVarInt(out, timestamp);
    }

    /**
     * IOException from the stream is wrapped in RuntimeException because readers are used as plain
     * Functions.
     */
    public static PlayerSwingAction read(DataInputStream in) {
        try {
            int timestamp = ActionRegistry.readVarInt(in);
            return new PlayerSwingAction(timestamp);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
