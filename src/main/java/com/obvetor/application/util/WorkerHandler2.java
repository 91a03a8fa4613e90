package com.obvetor.application.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs one after another on a single background thread.
 */
public class WorkerHandler2 {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void run(Runnable runnable) {
        worker.execute(runnable);
    }
}
