/*
 * Contract for one recorded action: id() names its registered type, and write() encodes only the
 * action's own fields.
 */
package com.obtevan.client.recording.action;

import java.io.DataOutputStream;
import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface Action {

    String id();

    void write(DataOutputStream out) throws IOException;
}
