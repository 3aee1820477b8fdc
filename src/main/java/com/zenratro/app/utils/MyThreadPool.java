package com.zenratro.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool of background threads. It grows as needed, so a long poll and a time-out
 * watcher run at the same time.
 */
public class MyThreadPool {
    private static final MyThreadPool instance = new MyThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static MyThreadPool getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
