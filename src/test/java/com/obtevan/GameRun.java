package com.obtevan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import standin.LicenseApiStandIn;

/** Runs the mod as a player would: the loader stand-in in its own JVM, console lines in, output back. */
public final class GameRun {

    private GameRun() {}

    /** Starts the refusing license API stand-in for the runs of a test class. */
    public static HttpServer startApi() throws IOException {
        return LicenseApiStandIn.start(0);
    }

    public static String run(Path gameDir, HttpServer api, List<String> launcherArgs, String... lines) throws Exception {
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "standin.loader.Launcher"));
        command.addAll(launcherArgs);
        ProcessBuilder builder = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true);
        builder.environment().put("OBTEVAN_API_URL", "http://127.0.0.1:" + api.getAddress().getPort());
        File output = gameDir.resolve("output.txt").toFile();
        builder.redirectOutput(output);
        Process process = builder.start();
        process.getOutputStream().write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "the game did not stop");
        return Files.readString(output.toPath());
    }

    public static String run(Path gameDir, HttpServer api, String... lines) throws Exception {
        return run(gameDir, api, List.of(), lines);
    }
}
