/*
 * Callback that receives a SimpleMainLauncher.LauncherState value, WORKSPACE or DRAG.
 */
package com.vivo.simplelauncher;

public interface LauncherStateListener {
    void onStateChanged(SimpleMainLauncher.LauncherState state);
}
