/*
 * Queues change tasks and hands each one to the listeners whose priority equals the task's, on one
 * shared high-priority background thread. Producers call enqueue, which appends under queueLock
 * and posts a single coalesced message. The handler then drains the queue front to back while the
 * suspended flag is true. suspend turns that draining on and starts a pass; resume turns it off
 * and drops any pending pass, so tasks enqueued in the meantime wait for the next suspend.
 */
package com.vivo.simplelauncher.changed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;

public class ChangedDispatcher {

    /**
     * Every dispatcher instance shares this one looper thread. It is started in the static block
     * so that getLooper already has a looper when the handler field is built.
     */
    private static final HandlerThread handlerThread = new HandlerThread("simplelauncher-changed-handle-thread");

    static {
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
    }

    public interface ChangeListener {
        int getPriority();
        void onChange(ChangeTask task);
    }

    public interface ChangeTask {
        int getPriority();
        boolean tryMerge(ArrayList<ChangeTask> tasks);
    }

    // While true, pending tasks are handed to the listeners.
    private boolean suspended = true;
    private Object listenersLock = new Object();
    private Object queueLock = new Object();
    private final ArrayList<ChangeListener> listeners = new ArrayList<>();
    private final ArrayList<ChangeTask> pendingTasks = new ArrayList<>();

    private final Handler handler = new Handler(handlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                synchronized (queueLock) {
                    while (suspended && pendingTasks.size() > 0) {
                        ChangeTask firstTask = pendingTasks.get(0);
                        if (firstTask != null) {
                            final int priority = firstTask.getPriority();
                            // A task goes to every listener with a matching priority. The first
                            // match removes it from the queue, and later matches still receive the
                            // same task.
                            for (ChangeListener listener : listeners) {
                                if (listener.getPriority() == priority) {
                                    pendingTasks.remove(firstTask);
                                    listener.onChange(firstTask);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    protected ChangedDispatcher(Context context) {
    }

    private void scheduleDispatch() {
        // Removing before sending keeps at most one dispatch message queued, so a burst of
        // enqueues yields a single pass that drains them all.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    /**
     * Enables message handling and dispatches pending tasks.
     */
    protected void suspend() {
        synchronized (queueLock) {
            if (suspended) {
                return;
            }
            suspended = true;
            scheduleDispatch();
        }
    }

    public void addListener(ChangeListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listenersLock) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
    }

    protected void enqueue(ChangeTask task) {
        if (task == null) {
            return;
        }
        synchronized (queueLock) {
            // The queue is offered to tryMerge only while dispatch is off. Its boolean result is
            // not used, and the task is appended either way.
            if (!suspended && pendingTasks.size() > 0) {
                task.tryMerge(pendingTasks);
            }
            pendingTasks.add(task);
            scheduleDispatch();
        }
    }

    /**
     * Disables message handling.
     */
    protected void resume() {
        synchronized (queueLock) {
            if (!suspended) {
                return;
            }
            suspended = false;
            // Drops any queued pass. The tasks stay in pendingTasks until suspend schedules a new
            // one.
            handler.removeMessages(0);
        }
    }
}
