/*
 * Empty class that carries only the client-environment annotation.
 */
package com.obtevan.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ClassNameTest {
}
