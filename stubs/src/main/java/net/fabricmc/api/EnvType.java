// Stand-in for the Fabric loader's environment type (physical side).
package net.fabricmc.api;

public enum EnvType {
    CLIENT, SERVER
}
