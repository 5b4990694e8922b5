package com.vivo.simplelauncher.changed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the change sources' work on one background thread, so events keep the order in which they
 * arrived.
 */
public class BackgroundExecutor {
    private static final HandlerThread thread = new HandlerThread("simplelauncher-changed-background");
    private static final Handler handler;

    static {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private static volatile BackgroundExecutor instance;

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }
}
