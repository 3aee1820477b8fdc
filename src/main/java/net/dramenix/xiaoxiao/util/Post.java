/*
 * Keeps two static handlers, one on the main looper and one on a started background thread named
 * worker, and posts runnables to them. init must run before main or worker, whose handlers are
 * null until then.
 */
package net.dramenix.xiaoxiao.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class Post {
    private static Handler mainHandler;
    private static Handler workerHandler;

    public static void init() {
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread handlerThread = new HandlerThread("worker");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    public static void main(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void worker(Runnable runnable) {
        workerHandler.post(runnable);
    }
}
