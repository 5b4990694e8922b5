package com.vivo.simplelauncher.changed;

import com.vivo.simplelauncher.util.HeavyWorker;

/**
 * Runs the change sources' work on the launcher's one background worker, HeavyWorker, so events
 * keep the order in which they arrived.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        HeavyWorker.post2(runnable);
    }
}
