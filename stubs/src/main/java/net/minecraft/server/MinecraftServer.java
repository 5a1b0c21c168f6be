// Stand-in for the game's MinecraftServer: a task executor with its bound address and player list.
package net.minecraft.server;

import net.minecraft.class_3324;
import net.minecraft.class_4093;

public class MinecraftServer extends class_4093<Runnable> {
    public String localIp;
    public int port = -1;
    private final class_3324 playerList = new class_3324();

    public String method_3819() {
        return localIp;
    }

    public int method_3756() {
        return port;
    }

    public class_3324 method_3760() {
        return playerList;
    }
}
