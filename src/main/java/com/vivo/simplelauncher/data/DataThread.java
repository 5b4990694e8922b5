/*
 * Holds one static HandlerThread and its Handler, created and started at maximum priority when the
 * class loads, and exposes them through a lazy singleton. runOnThread runs a task inline when
 * already on that thread and otherwise queues it.
 */
package com.vivo.simplelauncher.data;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * 由该子线程负责book database、 从database中读和写入操作。
 */
public class DataThread {
    private static final HandlerThread thread = new HandlerThread("simplelauncher-data-thread");
    private static final Handler handler;

    static {
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, which is why the
        // Handler is created only after start.
        handler = new Handler(thread.getLooper());
    }

    private static volatile DataThread instance = null;

    private DataThread(){
    }
    public static DataThread getInstance(){
        if (instance == null) {
            synchronized (DataThread.class) {
                if (instance == null) {
                    instance = new DataThread();
                }
            }
        }
        return instance;
    }

    public void setPriority(int priority) {
        thread.setPriority(priority);
    }

    public boolean post(Runnable runnable) {
        // Returns false when the message could not be queued, for example when the looper is
        // quitting.
        return handler.post(runnable);
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    public void runOnThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Compares the HandlerThread's Linux thread id with the caller's, so a call made from a
        // task already on this thread runs at once instead of after queued tasks.
        if (thread.getThreadId() == Process.myTid()) {
            runnable.run();
        } else {
            //post到data线程中运行
            handler.post(runnable);
        }
    }
}
