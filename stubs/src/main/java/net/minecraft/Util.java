// Stand-in for net.minecraft.Util: shared helpers; here the background worker pool.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    private Util() {
    }

    /** Runs background work on daemon threads. */
    public static ExecutorService backgroundExecutor() {
        return BACKGROUND_EXECUTOR;
    }
}
