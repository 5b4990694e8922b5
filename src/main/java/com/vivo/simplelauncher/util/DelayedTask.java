/*
 * Single-shot timer on a Handler tied to the creating thread's Looper. Repeated scheduleIn calls
 * only move the trigger time, and one runnable stays posted. If it runs early, it reposts itself
 * for the remaining time. For example, scheduleIn(500) at time 0 and scheduleIn(500) at time 300:
 * the run at 500 sees a trigger of 800 and reposts for 300. cancel zeroes the trigger, so the next
 * run does nothing.
 */
package com.vivo.simplelauncher.util;

import android.os.Handler;

public class DelayedTask implements Runnable {
    private long triggerTime;
    private boolean pending;
    private boolean scheduled;
    private OnExpiredListener listener;
    private Handler handler = new Handler();

    public void cancel() {
        pending = false;
        triggerTime = 0;
    }

    // In case of multiple calls to this method, we post the runnable
    // with the current delay and reset it in the runnable itself
    public void scheduleIn(long ms) {
        long now = System.currentTimeMillis();
        triggerTime = now + ms;

        pending = true;

        if (!scheduled) {
            long delay = triggerTime - now;
            handler.postDelayed(this, delay);
            scheduled = true;
        }
    }

    public void setListener(OnExpiredListener listener) {
        this.listener = listener;
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public void run() {
        scheduled = false;
        // A zero trigger means cancelled: the run just clears scheduled and leaves the listener
        // unnotified.
        if (triggerTime != 0) {
            long now = System.currentTimeMillis();

            if (triggerTime > now) { // reschedule the runnable
                long delay = Math.max(0, triggerTime - now);
                handler.postDelayed(this, delay);
                scheduled = true;
            } else {
                pending = false;
                if (listener != null) {
                    listener.onExpired(this);
                }
            }
        }
    }

    public static interface OnExpiredListener {
        void onExpired(DelayedTask task);
    }
}
