/*
 * Two hops for background work: runNetworkIO queues a task on a shared pool, and runOnUi posts
 * back to the main looper.
 */
package com.cynemex.ai5_version2.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {
    /**
     * A cached pool creates a new thread whenever none is idle; daemon threads do not keep the
     * process alive.
     */
    private static final ExecutorService NETWORK_IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "network-io");
        thread.setDaemon(true);
        return thread;
    });

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        // It always posts, even when called from the main thread, so the runnable runs later
        // rather than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
