// Stand-in for the game's Minecraft client singleton (class_310, MinecraftClient): state holder and task executor.
package net.minecraft;

import java.io.File;

public class class_310 extends class_4093<Runnable> {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_1297 field_1719;
    public class_437 field_1755;
    public class_329 field_1705 = new class_329();
    public final class_315 field_1690 = new class_315();
    public class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312(this);
    public final class_761 field_1769 = new class_761(this);
    public final class_757 field_1773 = new class_757(this);
    // Set by the game stand-in: the timing its frames are drawn with.
    public class_9779 deltaTracker;
    public final File field_1697;
    public class_2535 pendingConnection;

    public class_634 connection;
    public class_642 currentServer;
    public class_320 user;
    public class_1132 singleplayerServer;
    public final class_1041 window;
    public final class_276 mainRenderTarget;

    public class_310(File gameDirectory, int width, int height) {
        this.field_1697 = gameDirectory;
        this.window = new class_1041(width, height);
        this.mainRenderTarget = new class_276(width, height) {};
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_9779 method_61966() {
        return deltaTracker;
    }

    // One client tick: the level's time passes, then Fabric's end-of-tick listeners run.
    public void tick() {
        if (field_1687 != null) field_1687.gameTime++;
        if (field_1724 != null) field_1724.field_6012++;
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    public class_642 method_1558() {
        return currentServer;
    }

    public class_634 method_1562() {
        return connection;
    }

    // With no level, closing the screen goes back to the title screen.
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.init(this, window.method_4489(), window.method_4506());
    }

    public class_276 method_1522() {
        return mainRenderTarget;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_320 method_1548() {
        return user;
    }

    public class_1132 method_1576() {
        return singleplayerServer;
    }

    // Leaves the world: drops the level, player, camera, connection and integrated server.
    public void method_18099() {
        field_1687 = null;
        field_1724 = null;
        field_1719 = null;
        connection = null;
        currentServer = null;
        singleplayerServer = null;
    }
}
