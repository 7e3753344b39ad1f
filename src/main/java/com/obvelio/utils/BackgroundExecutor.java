package com.obvelio.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's slow work (file preparing, downloads, compression) off the caller's thread.
 */
public class BackgroundExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
