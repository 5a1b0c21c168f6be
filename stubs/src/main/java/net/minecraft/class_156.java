// Stand-in for the game's Util (class_156): background executor and the host platform (which only prints what it would open).
package net.minecraft;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class class_156 {
    /**
     * An unbounded cached pool of daemon threads; the game's background executor is a bounded
     * ForkJoinPool.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    public static ExecutorService method_18349() {
        return BACKGROUND;
    }

    public static class_158 method_668() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        return os.contains("win") ? class_158.WINDOWS : os.contains("mac") ? class_158.OSX
                : os.contains("linux") || os.contains("unix") ? class_158.LINUX : class_158.UNKNOWN;
    }

    public enum class_158 {
        LINUX, WINDOWS, OSX, UNKNOWN;

        public void method_673(URI uri) {
            System.out.println("[platform] open " + uri);
        }

        public void method_672(File file) {
            System.out.println("[platform] open " + file);
        }
    }
}
