package com.obtevan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import standin.LicenseApiStandIn;

/** Runs the mod as a player would: the loader stand-in in its own JVM, console lines in, output back. */
public final class GameRun {

    private GameRun() {}

    /** Starts the refusing license API stand-in for the runs of a test class. */
    public static HttpServer startApi() throws IOException {
        return LicenseApiStandIn.start(0);
    }

    /** Starts the game: env is added to its environment, prefix goes before the java command (e.g. unshare). */
    public static Process start(Path gameDir, HttpServer api, Map<String, String> env, List<String> prefix,
            List<String> launcherArgs) throws IOException {
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(prefix);
        command.addAll(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "standin.loader.Launcher"));
        command.addAll(launcherArgs);
        ProcessBuilder builder = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true);
        builder.environment().put("OBTEVAN_API_URL", "http://127.0.0.1:" + api.getAddress().getPort());
        builder.environment().putAll(env);
        builder.redirectOutput(gameDir.resolve("output.txt").toFile());
        return builder.start();
    }

    /** Types console lines into a started game. */
    public static void type(Process game, String... lines) throws IOException {
        game.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        game.getOutputStream().flush();
    }

    private static String output(Path gameDir) throws IOException {
        return new String(Files.readAllBytes(gameDir.resolve("output.txt")), StandardCharsets.UTF_8);
    }

    /** Waits until the game has printed text; returns what it printed so far. */
    public static String await(Path gameDir, String text) throws Exception {
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            String out = output(gameDir);
            if (out.contains(text)) return out;
        }
        throw new AssertionError("the game did not print " + text + ":\n" + output(gameDir));
    }

    /** Types the last lines and quit, waits for the game to stop, returns all it printed. */
    public static String finish(Process game, Path gameDir, String... lines) throws Exception {
        type(game, lines);
        type(game, "quit");
        game.getOutputStream().close();
        assertTrue(game.waitFor(120, TimeUnit.SECONDS), "the game did not stop");
        return output(gameDir);
    }

    public static String run(Path gameDir, HttpServer api, List<String> launcherArgs, String... lines) throws Exception {
        return finish(start(gameDir, api, Map.of(), List.of(), launcherArgs), gameDir, lines);
    }

    public static String run(Path gameDir, HttpServer api, String... lines) throws Exception {
        return run(gameDir, api, List.of(), lines);
    }
}
