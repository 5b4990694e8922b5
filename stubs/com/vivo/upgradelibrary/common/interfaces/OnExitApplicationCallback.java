// Stand-in for the upgrade SDK's exit callback (com.vivo.upgradelibrary): called when a forced
// upgrade asks the app to close.
package com.vivo.upgradelibrary.common.interfaces;

public interface OnExitApplicationCallback {
    void onExitApplication();
}
