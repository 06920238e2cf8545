// Stand-in for the cloud-game engine SDK (not the vendor's code): only the members this project calls.
package com.welink.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a task on the engine's background thread; the id only names the task. */
public final class WLCGAsyncTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private WLCGAsyncTask() {}

    public static void run(Runnable task, int taskId) {
        EXECUTOR.execute(task);
    }
}
