// Stand-in for the game's CommandSourceStack (class_2168): a command source with a permission level and feedback.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class class_2168 {
    private final int permissionLevel;
    public final List<String> feedback = new CopyOnWriteArrayList<>();

    public class_2168(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean method_9259(int level) {
        return level <= permissionLevel;
    }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        String line = message.get().getString();
        feedback.add(line);
        System.out.println(line);
    }
}
