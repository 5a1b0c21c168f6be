// Stand-in for the game's client main: an integrated server and one client in one JVM, driven by console lines.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_185;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2724;
import net.minecraft.class_2779;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_636;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_9779;
import net.minecraft.class_8779;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_2672;
import net.minecraft.class_2678;
import net.minecraft.class_2708;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3568;
import net.minecraft.class_4282;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_634;
import net.minecraft.class_7699;
import net.minecraft.class_7975;
import net.minecraft.class_8589;
import net.minecraft.class_8675;
import net.minecraft.class_8732;
import net.minecraft.class_9782;
import net.minecraft.class_9812;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Main {
    static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
            class_2960.method_60655("minecraft", "overworld"));
    static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");

    final class_310 client;
    final class_1132 server = new class_1132();
    final class_1937 serverLevel = new class_1937(false, OVERWORLD) {};
    final CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
    final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    final FabricClientCommandSource clientSource;
    class_3222 serverPlayer;
    class_2168 playerSource;
    EmbeddedChannel channel;
    class_634 listener;
    final class_636 gameMode;
    final class_757 gameRenderer;
    /** Frames are drawn at 60 a second; the game ticks 20 times a second, so a tick falls due every third frame. */
    static final int FPS = 60;
    float partialTick;
    /**
     * Timing is fixed here at a third of a tick per frame, and the frozen-game flag is ignored;
     * the game's tracker measures real elapsed time and takes that flag and pausing into account.
     */
    final class_9779 deltaTracker = new class_9779() {
        public float method_60636() {
            return 20f / FPS;
        }

        public float method_60637(boolean ignoreFrozenGame) {
            return partialTick;
        }

        public float method_60638() {
            return 20f / FPS;
        }
    };

    /** The client exists before the mods initialize, as in the game; the server starts after them. */
    Main(Runnable modInitializer, int width, int height) {
        client = new class_310(new File("."), width, height);
        modInitializer.run();
        gameMode = new class_636(client);
        gameRenderer = client.field_1773;
        client.deltaTracker = deltaTracker;
        clientSource = message -> client.field_1705.method_1743().method_1812(message);
        server.port = 25565;
        // Both kinds of command callback get null here where Fabric passes a registry context, and
        // server ones also get null for the environment.
        CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(serverCommands, null, null));
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(clientCommands, null));
        // The server-started event fires once here, at launch and before any world is joined,
        // while in the game the integrated server starts when a world is opened.
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));
        client.method_1507(new class_442());
    }

    /** Called by the loader, which hands in what initializes the mods. Option: --size WIDTHxHEIGHT (default 854x480). */
    public static void run(String[] args, Runnable modInitializer) throws Exception {
        int i = Arrays.asList(args).indexOf("--size");
        String[] size = (i >= 0 && i + 1 < args.length ? args[i + 1] : "854x480").split("x");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        openWindow(width, height);
        Main game = new Main(modInitializer, width, height);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[game] ready");
        while (true) {
            // Console lines drive the loop here, polled every 10 ms with queued tasks run between
            // them; the game's loop is driven by the window and real time.
            String line = lines.poll(10, TimeUnit.MILLISECONDS);
            game.runTasks();
            if (line == null || line.isBlank()) continue;
            System.out.println("> " + line);
            if (line.trim().equals("quit")) break;
            try {
                game.command(line.strip().split("\\s+", 2), line.stripLeading());
            } catch (Exception e) {
                System.out.println("[game] " + line + " failed: " + e);
            }
        }
        game.runTasks();
        System.out.println("[game] stopped");
        System.exit(0);
    }

    /** The game's window: hidden, on GLFW's null platform with an EGL context (Mesa, no display), current on this thread. */
    public static void openWindow(int width, int height) {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW cannot start");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_EGL_CONTEXT_API);
        long window = GLFW.glfwCreateWindow(width, height, "game", 0, 0);
        if (window == 0) throw new IllegalStateException("no OpenGL context (EGL, Mesa)");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    void runTasks() {
        server.runTasks();
        client.runTasks();
    }

    /** raw keeps trailing spaces, which matter to suggestions. */
    void command(String[] words, String raw) throws Exception {
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> join();
            case "disconnect" -> disconnect();
            case "chat" -> chat(arg);
            case "suggest" -> suggest(raw.substring(Math.min(raw.length(), 8)));
            case "key" -> key(arg);
            case "tick" -> tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
            case "frame" -> frame(arg.isEmpty() ? 1 : Integer.parseInt(arg));
            case "wait" -> waitFor(arg.isEmpty() ? 500 : Long.parseLong(arg));
            case "move" -> move(numbers(arg));
            case "swing" -> client.field_1724.method_6104(class_1268.field_5808);
            case "hurt" -> client.field_1724.health = Math.max(0, client.field_1724.health - Float.parseFloat(arg));
            case "attack" -> attack(arg.split(" ")[0], Float.parseFloat(arg.split(" ")[1]));
            case "place" -> place(arg.split(" "));
            case "break" -> System.out.println("[game] break: " + gameMode.destroyBlock(blockPos(numbers(arg))));
            case "advancement", "visible" -> send(new class_2779(false, List.of(new class_8779(id(arg.split(" ", 2)[0]),
                    new class_161(Optional.of(new class_185(class_2561.method_43470(arg.split(" ", 2)[1])))))),
                    Map.of(id(arg.split(" ", 2)[0]), new class_167(words[0].equals("advancement")))));
            case "dimension" -> send(new class_2724(new class_8589(new class_5321<>(id("dimension"), id(arg)))));
            case "biome" -> biome(id(arg));
            case "screen" -> printScreen();
            case "click" -> click(arg);
            case "scroll" -> client.field_1755.method_25401(client.window.method_4489() / 2.0, client.window.method_4506() / 2.0, 0, Double.parseDouble(arg));
            case "esc" -> client.field_1755.method_25404(256, 0, 0);
            case "screenshot" -> ImageIO.write(renderScreen().image, "png", new File(arg));
            default -> System.out.println("[game] commands: join, disconnect, chat <text|/command>, "
                    + "suggest <partial command>, key <name>, tick [n], frame [n], wait [ms], move <x y z> [yaw pitch], swing, "
                    + "hurt <amount>, attack <entity> <damage>, place <x y z> <block>, break <x y z>, "
                    + "advancement <id> <title> (earned), visible <id> <title> (shown, not earned), dimension <id>, biome <id>, screen, click <text|x y>, scroll <n>, "
                    + "esc, screenshot <file.png>, quit");
        }
    }

    static double[] numbers(String text) {
        return Arrays.stream(text.trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray();
    }

    static class_2338 blockPos(double[] xyz) {
        return class_2338.method_49637(xyz[0], xyz[1], xyz[2]);
    }

    static class_2960 id(String text) {
        String[] parts = text.contains(":") ? text.split(":", 2) : new String[] {"minecraft", text};
        return class_2960.method_60655(parts[0], parts[1]);
    }

    /** The local player moves; the server's copy of the player follows. */
    void move(double[] to) {
        // Both copies are set directly, with no movement packets between client and server as in
        // the game.
        for (var player : List.of(client.field_1724, serverPlayer)) {
            player.method_5814(to[0], to[1], to[2]);
            if (to.length == 5) {
                player.method_36456((float) to[3]);
                player.method_36457((float) to[4]);
            }
        }
    }

    /** The player hits a mob beside it, as the game does: the mob loses health, the player remembers it and when. */
    void attack(String type, float damage) {
        class_746 player = client.field_1724;
        class_1309 mob = new class_1309(new class_1299<>(type), client.field_1687) {};
        mob.method_5814(player.method_23317() + 1, player.method_23318(), player.method_23321());
        mob.health = Math.max(0, mob.maxHealth - damage);
        player.lastHurtMob = mob;
        player.lastHurtMobTimestamp = player.field_6012;
        System.out.println("[game] hit " + type + ": health " + mob.health);
    }

    /** Holding the block's item, the player uses it on the block below the position: the block appears there. */
    void place(String[] words) {
        class_746 player = client.field_1724;
        class_2338 pos = blockPos(numbers(String.join(" ", Arrays.copyOf(words, 3))));
        class_2248 block = class_2248.byId(id(words[3]));
        player.mainHandItem = new class_1799(new class_1747(block), 1);
        class_3965 hit = new class_3965(class_239.class_240.field_1332, new class_243(pos.method_10263() + 0.5, pos.method_10264(),
                pos.method_10260() + 0.5), class_2350.UP, pos.method_10093(class_2350.DOWN));
        // Listener results are ignored and the block is set in both levels regardless, unlike
        // Fabric, where a result other than pass stops the game's own handling of the use.
        UseBlockCallback.EVENT.listeners().forEach(l -> l.interact(player, client.field_1687, class_1268.field_5808, hit));
        client.field_1687.blocks.put(pos, block.defaultState);
        serverLevel.blocks.put(pos, block.defaultState);
        System.out.println("[game] placed " + block.id + " at " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
    }

    /** The biome at the player's position becomes the given one. */
    void biome(class_2960 biome) {
        class_5321<class_1959> key = new class_5321<>(id("worldgen/biome"), biome);
        class_1923 chunk = client.field_1724.method_31476();
        client.field_1687.biomes.put(chunk, key);
        serverLevel.biomes.put(chunk, key);
    }

    /** Draws the open screen as the game's GUI frame would, into an image. */
    class_332 renderScreen() {
        class_332 graphics = new class_332(client.window.method_4489(), client.window.method_4506());
        // Only the open screen is drawn, with the mouse at -1,-1 and partial tick 0; the game's
        // frame also draws the world and HUD beneath it.
        if (client.field_1755 != null) client.field_1755.method_25394(graphics, -1, -1, 0f);
        return graphics;
    }

    void printScreen() {
        class_437 screen = client.field_1755;
        if (screen == null) {
            System.out.println("[screen] none");
            return;
        }
        List<String> texts = renderScreen().drawnTexts;
        System.out.println("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\"");
        for (class_339 widget : screen.method_25396()) {
            System.out.println("[screen] " + widget.getClass().getSimpleName() + " \"" + widget.method_25369().getString() + "\" at "
                    + widget.method_46426() + "," + widget.method_46427() + " " + widget.method_25368() + "x" + widget.method_25364()
                    + (widget.field_22763 ? "" : " inactive") + (widget.field_22764 ? "" : " hidden"));
        }
        texts.forEach(text -> System.out.println("[screen] text: " + text));
    }

    /** Clicks the visible widget with that label, or the point x y. */
    void click(String target) {
        class_437 screen = client.field_1755;
        if (target.matches("\\d+ \\d+")) {
            double[] xy = numbers(target);
            System.out.println("[game] click: " + screen.method_25402(xy[0], xy[1], 0));
            return;
        }
        for (class_339 widget : screen.method_25396()) {
            if (widget.field_22764 && widget.method_25369().getString().equals(target)) {
                System.out.println("[game] click: " + screen.method_25402(widget.method_46426() + widget.method_25368() / 2.0,
                        widget.method_46427() + widget.method_25364() / 2.0, 0));
                return;
            }
        }
        System.out.println("[game] no button \"" + target + "\"");
    }

    /** Configuration phase, then play: the server's packets reach the client's listener through its connection. */
    void join() {
        if (channel != null) disconnect();
        serverPlayer = new class_3222(serverLevel);
        serverPlayer.uuid = PROFILE.getId();
        serverPlayer.name = class_2561.method_43470(PROFILE.getName());
        server.method_3760().method_14571().add(serverPlayer);
        playerSource = new class_2168(4);

        class_2535 connection = new class_2535(class_2598.field_11942);
        channel = new EmbeddedChannel(connection);
        client.pendingConnection = connection;
        // The configuration phase here has no packets and is only a pass of the client's queued
        // tasks; the game exchanges registries, tags and features in it.
        connection.setupInboundProtocol(GameProtocols.CONFIGURATION, new class_8732() {});
        client.runTasks(); // the configuration phase lasts a while: the client's tasks run
        ServerPlayNetworking.sink = (player, payload) -> {
            if (player == serverPlayer) client.execute(() -> ClientPlayNetworking.deliver(payload));
        };
        ClientPlayNetworking.sink = payload -> server.execute(() -> ServerPlayNetworking.deliver(payload, () -> serverPlayer));

        class_8675 cookie = new class_8675(PROFILE, new class_7975(), new class_5455.class_6890() {}, new class_7699(),
                "vanilla", null, null, Map.of(), null, false, Map.of(), new class_9782());
        listener = new class_634(client, connection, cookie);
        connection.setupInboundProtocol(GameProtocols.PLAY, listener);
        client.connection = listener;
        client.pendingConnection = null;

        send(new class_2678(1, new class_8589(OVERWORLD)));
        send(new class_4282(0, 0));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                send(new class_2672(new class_2818(new class_1923(x, z), serverLevel.blocks), new class_3568(), new BitSet(), new BitSet()));
            }
        }
        send(new class_2708(8.5, 64, 8.5, 0f, 0f, Set.of(), 0));
        client.method_1507(null);
        // The packet sender handed to join listeners is null here, where Fabric passes one for
        // sending payloads to the server.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(listener, null, client));
        System.out.println("[game] joined the world as " + PROFILE.getName());
    }

    void send(class_2596<?> packet) {
        channel.writeInbound(packet);
    }

    void disconnect() {
        if (channel == null) {
            System.out.println("[game] not connected");
            return;
        }
        listener.onDisconnect(new class_9812(class_2561.method_43470("Disconnected")));
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(listener, client));
        ServerPlayNetworking.sink = null;
        ClientPlayNetworking.sink = null;
        server.method_3760().method_14571().remove(serverPlayer);
        channel.close();
        channel = null;
        client.connection = null;
        client.method_18099();
        client.method_1507(new class_442());
        System.out.println("[game] disconnected");
    }

    /** A "/" line runs a client command when the client knows its first word, else a server command. */
    void chat(String text) throws CommandSyntaxException {
        if (!text.startsWith("/")) {
            System.out.println("<" + PROFILE.getName() + "> " + text);
            return;
        }
        String command = text.substring(1);
        try {
            if (isClientCommand(command)) {
                clientCommands.execute(command, clientSource);
            } else if (channel == null) {
                System.out.println("[game] not connected");
            } else {
                serverCommands.execute(command, playerSource);
            }
        } catch (CommandSyntaxException e) {
            System.out.println("[chat] " + e.getMessage());
        }
    }

    boolean isClientCommand(String command) {
        String first = command.split(" ", 2)[0];
        return clientCommands.getRoot().getChildren().stream().anyMatch(n -> n.getName().equals(first));
    }

    void suggest(String text) {
        String command = text.startsWith("/") ? text.substring(1) : text;
        var suggestions = isClientCommand(command)
                ? clientCommands.getCompletionSuggestions(command, clientSource)
                : serverCommands.getCompletionSuggestions(command, playerSource != null ? playerSource : new class_2168(4));
        System.out.println("[game] suggestions: " + String.join(", ", suggestions.join().getList()));
    }

    /** Presses the key mappings bound to a key: F1-F12, or a letter or digit. */
    void key(String name) {
        String upper = name.toUpperCase();
        int code = upper.matches("F([1-9]|1[0-2])") ? 289 + Integer.parseInt(upper.substring(1))
                : upper.length() == 1 ? upper.charAt(0) : -1;
        int pressed = 0;
        for (class_304 mapping : KeyBindingHelper.KEY_BINDINGS) {
            if (mapping.code == code) {
                mapping.press();
                pressed++;
            }
        }
        System.out.println("[game] key " + name + ": " + pressed + " mapping(s) pressed");
    }

    /** Game ticks, then a frame. */
    void tick(int count) {
        for (int i = 0; i < count; i++) gameTick();
        gameRenderer.render(deltaTracker, true);
    }

    /** A game tick: the server's, then the client's, each after the tasks queued for it. */
    void gameTick() {
        server.runTasks();
        serverLevel.gameTime++;
        // Only the end-of-tick event fires; Fabric also fires START_SERVER_TICK before each server
        // tick.
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
        client.runTasks();
        client.tick();
    }

    /** Frames as the game's loop draws them: the queued tasks, the game ticks that fell due, then the frame. */
    void frame(int count) {
        for (int i = 0; i < count; i++) {
            runTasks();
            // Each frame adds a fixed third of a tick here, so ticks come from the frame count;
            // the game counts the ticks due from real elapsed time.
            for (partialTick += 20f / FPS; partialTick >= 1; partialTick--) gameTick();
            gameRenderer.render(deltaTracker, true);
        }
    }

    /** Lets time pass for answers from other threads (HTTP) without advancing game time. */
    void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            runTasks();
            Thread.sleep(5);
        }
        runTasks();
    }
}
