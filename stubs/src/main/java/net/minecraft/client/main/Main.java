// Stand-in for the game's client main: an integrated server and one client in one JVM, driven by console lines.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.BitSet;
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
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2539;
import net.minecraft.class_2547;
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
import net.minecraft.class_9127;
import net.minecraft.class_9139;
import net.minecraft.class_9782;
import net.minecraft.class_9812;

public class Main {
    static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
            class_2960.method_60655("minecraft", "overworld"));
    static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player");

    /** A protocol phase and its packet codec. */
    public record Protocol<T extends class_2547>(class_2539 comp_2234, class_9139 comp_2236) implements class_9127<T> {}

    static final Protocol<?> CONFIGURATION = new Protocol<>(class_2539.field_45671, null);
    static final Protocol<?> PLAY = new Protocol<>(class_2539.field_20591, null);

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

    /** The client exists before the mods initialize, as in the game; the server starts after them. */
    Main(Runnable modInitializer) {
        client = new class_310(new File("."), 854, 480);
        modInitializer.run();
        clientSource = message -> client.field_1705.method_1743().method_1812(message);
        server.port = 25565;
        CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(serverCommands, null, null));
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(clientCommands, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));
    }

    /** Called by the loader, which hands in what initializes the mods. */
    public static void run(String[] args, Runnable modInitializer) throws Exception {
        Main game = new Main(modInitializer);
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
            case "wait" -> waitFor(arg.isEmpty() ? 500 : Long.parseLong(arg));
            default -> System.out.println("[game] commands: join, disconnect, chat <text|/command>, "
                    + "suggest <partial command>, key <name>, tick [n], wait [ms], quit");
        }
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
        connection.setupInboundProtocol((class_9127) CONFIGURATION, new class_8732() {});
        ServerPlayNetworking.sink = (player, payload) -> client.execute(() -> ClientPlayNetworking.deliver(payload));
        ClientPlayNetworking.sink = payload -> server.execute(() -> ServerPlayNetworking.deliver(payload, () -> serverPlayer));

        class_8675 cookie = new class_8675(PROFILE, new class_7975(), new class_5455.class_6890() {}, new class_7699(),
                "vanilla", null, null, Map.of(), null, false, Map.of(), new class_9782());
        listener = new class_634(client, connection, cookie);
        connection.setupInboundProtocol((class_9127) PLAY, listener);
        client.connection = listener;
        client.pendingConnection = null;

        send(new class_2678(1, new class_8589(OVERWORLD)));
        send(new class_4282(0, 0));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                send(new class_2672(new class_2818(new class_1923(x, z)), new class_3568(), new BitSet(), new BitSet()));
            }
        }
        send(new class_2708(8.5, 64, 8.5, 0f, 0f, Set.of(), 0));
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

    /** Game ticks: the server's, then the client's, each after the tasks queued for it. */
    void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.runTasks();
            serverLevel.gameTime++;
            ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
            client.runTasks();
            client.tick();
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
