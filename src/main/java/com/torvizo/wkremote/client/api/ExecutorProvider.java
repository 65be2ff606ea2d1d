/*
 * Lazily creates one process-wide cached thread pool under a class lock and returns that same pool
 * on every later call. Threads are created on demand and reused when idle.
 */
package com.torvizo.wkremote.client.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    private static ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorProvider.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }
}
