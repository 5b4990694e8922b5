/*
 * Holds one process-wide chain of handlers and feeds requests into its head on the main thread.
 * addHandler appends to a thread-safe list and links the old tail to the new handler, so list
 * order is chain order. dispatch logs the current handlers on the caller's thread. It then posts a
 * task that gives the request to the first handler, which forwards it along the links.
 */
package com.vivo.simplelauncher.data.chain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class ResponsibilityChainManager {
    private final String tag = "SimpleLauncher.ResponsibilityChainManager";

    /**
     * Volatile, as the double-checked locking in getInstance needs, so other threads see a fully
     * built instance.
     */
    private static volatile ResponsibilityChainManager instance = null;

    private CopyOnWriteArrayList<ChainHandler> handlers = new CopyOnWriteArrayList();
    final private Handler handler = new Handler(Looper.getMainLooper());
    private Context context = LauncherApplication.getAppContext();

    private ResponsibilityChainManager() {
    }

    public static ResponsibilityChainManager getInstance() {
        if (instance == null) {
            synchronized (ResponsibilityChainManager.class) {
                if (instance == null) {
                    instance = new ResponsibilityChainManager();
                }
            }
        }
        return instance;
    }

    public void dispatch(final Request request) {
        CopyOnWriteArrayList<ChainHandler> copyOnWriteArrayList = this.handlers;
        if (copyOnWriteArrayList != null) {
            Logger.logDebug("SimpleLauncher.ResponsibilityChainManager", "mResponsibilityItems.size " + copyOnWriteArrayList.size());
            for (int i = 0; i < copyOnWriteArrayList.size(); i++) {
                Logger.logDebug("SimpleLauncher.ResponsibilityChainManager", "" + String.valueOf(copyOnWriteArrayList.get(i)));
            }
        }
        // Posting to the main looper makes the chain run later on the main thread, after dispatch
        // returns. A null request, or an empty list at run time, is dropped there.
        this.handler.post(new Runnable() {
            public void run() {
                if (request != null && !ResponsibilityChainManager.this.handlers.isEmpty()) {
                    ((ChainHandler) ResponsibilityChainManager.this.handlers.get(0)).onStateChanged(request);
                }
            }
        });
    }

    public void handleRequest(Request request) {
        dispatch(request);
    }

    public boolean addHandler(ChainHandler item) {
        if (item == null) {
            return false;
        }
        Logger.logDebug("SimpleLauncher.ResponsibilityChainManager", "addResponsibilityItem: " + item);
        // With an empty list, such as after clearHandlers, the item becomes a new head linked to
        // nothing. Otherwise the old tail's next is set first, so adding A then B gives A.next =
        // B.
        if (!this.handlers.isEmpty()) {
            this.handlers.get(this.handlers.size() - 1).setNext(item);
        }
        this.handlers.add(item);
        return true;
    }

    public void clearHandlers() {
        this.handlers.clear();
    }
}
