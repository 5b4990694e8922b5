/*
 * Links handlers into a chain that a request walks from one handler to its next. A handler ends
 * the walk only when it both matches the request and reports it complete. Otherwise it passes the
 * request on, and the walk stops at a handler with no next.
 */
package com.vivo.simplelauncher.data.chain;

import com.vivo.simplelauncher.data.chain.request.Request;

public abstract class ChainHandler {
    protected ChainHandler next;

    public void onStateChanged(Request state) {
        ChainHandler chainHandler;
        if (matches(state)) {
            if (isComplete(state)) {
                return;
            }
            chainHandler = this.next;
            if (chainHandler == null) {
                return;
            }
        } else {
            chainHandler = this.next;
            if (chainHandler == null) {
                return;
            }
        }
        chainHandler.onStateChanged(state);
    }

    public void setNext(ChainHandler chainHandler) {
        this.next = chainHandler;
    }

    protected abstract boolean matches(Request request);

    protected abstract boolean isComplete(Request request);
}
