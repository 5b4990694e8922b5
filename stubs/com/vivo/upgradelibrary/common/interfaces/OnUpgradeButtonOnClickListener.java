// Stand-in for the upgrade SDK's dialog button callback (com.vivo.upgradelibrary). Returning true
// lets the button do its own action; false holds the click back.
package com.vivo.upgradelibrary.common.interfaces;

import android.view.View;

import java.util.Map;

public interface OnUpgradeButtonOnClickListener {
    boolean onUpgradeButtonOnClick(int buttonType, int appState, View buttonView,
            View.OnClickListener defaultListener, Map<Integer, View.OnClickListener> listeners);
}
