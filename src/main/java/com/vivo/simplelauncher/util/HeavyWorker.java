/*
 * Runs tasks on one background HandlerThread, started on first use and shared by every caller
 * through static methods. Each post or removal goes through getHandler, which creates the thread
 * once and then reuses a single Handler bound to its looper.
 */
package com.vivo.simplelauncher.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HeavyWorker {
    private static HandlerThread sHeavyWorkerThread;
    private static int sThreadLocated;
    private static Handler sHandler;

    private static Handler getHandler() {
        if (sHeavyWorkerThread == null) {
            StringBuilder append = new StringBuilder().append("Simplelauncher.HeavyWorkerThread");
            int i = sThreadLocated;
            // The counter is read before it is incremented, so the first thread's name ends in 0.
            sThreadLocated = i + 1;
            sHeavyWorkerThread = new HandlerThread(append.append(i).toString());
            // 10 is Thread.MAX_PRIORITY in Java.
            sHeavyWorkerThread.setPriority(10);
            sHeavyWorkerThread.start();
            SimpleUtilities.checkCondition(sHandler == null, "sHandler should be null current");
        }
        // Created after start(), because getLooper waits for the started thread to prepare its
        // looper.
        if (sHandler == null) {
            sHandler = new Handler(sHeavyWorkerThread.getLooper());
        }
        return sHandler;
    }

    public static void post2(Runnable task) {
        getHandler().post(task);
    }

    public static void postDelayed2(Runnable task, long delay) {
        getHandler().postDelayed(task, delay);
    }

    public static void removeCallbacks2(Runnable task) {
        getHandler().removeCallbacks(task);

    }


    public static void post(Runnable task) { post2(task); }
    public static void postDelayed(Runnable task, long delay) { postDelayed2(task, delay); }
    public static void remove(Runnable task) { removeCallbacks2(task); }
}
