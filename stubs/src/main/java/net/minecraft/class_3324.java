// Stand-in for the game's PlayerList (class_3324): the players online on a server.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public List<class_3222> method_14571() {
        return players;
    }

    public int method_14574() {
        return players.size();
    }
}
