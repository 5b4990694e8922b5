/*
 * Request with fixed code 11 and scope ALL that carries the launcher state being left and the one
 * being entered. The arguments overwrite the WORKSPACE defaults set in the constructor at once,
 * and getState reports the target.
 */
package com.vivo.simplelauncher.data.chain.request;

import com.vivo.simplelauncher.SimpleMainLauncher;

public class PageSwitchRequest extends Request {
    private SimpleMainLauncher.LauncherState target;
    private SimpleMainLauncher.LauncherState source;

    public PageSwitchRequest(SimpleMainLauncher.LauncherState source, SimpleMainLauncher.LauncherState target) {
        super(11, Scope.ALL);
        this.target = SimpleMainLauncher.LauncherState.WORKSPACE;
        this.source = SimpleMainLauncher.LauncherState.WORKSPACE;
        this.source = source;
        this.target = target;
    }

    public SimpleMainLauncher.LauncherState getTarget() {
        return this.target;
    }

    public SimpleMainLauncher.LauncherState getState() {
        return getTarget();
    }
}
