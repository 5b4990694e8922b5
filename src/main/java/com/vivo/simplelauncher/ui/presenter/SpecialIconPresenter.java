/*
 * Launches special icons backed by MagnifierItemInfo, routing by their default-icon string to the
 * all-apps view or to one of two launcher activities.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.LauncherUtils;

public class SpecialIconPresenter extends IconPresenter {

    Context context2;

    public SpecialIconPresenter(Context context, ItemIcon icon) {
        super(context, icon);
        this.context2 = context;
        // Off by default; setItemInfo turns it on for the magnifier entry and never turns it back
        // off.
        this.animateOnStateChange = false;
    }

    /**
     * Only the magnifier icon animates on state changes.
     */
    @Override
    public void setItemInfo(ItemInfo info) {
        // The superclass bind runs first; the flag is then raised only when the info is a
        // MagnifierItemInfo with the magnifier default-icon value.
        super.setItemInfo(info);
        if (info instanceof MagnifierItemInfo
                && LauncherUtils.equalsNullSafe(((MagnifierItemInfo) info).getDefaultIcon(), "com.vivo.simplelauncher.magnifier")) {
            this.animateOnStateChange = true;
        }
    }

    @Override
    public void launchApp() {
        // Items that are not MagnifierItemInfo do nothing. The allapp value opens the all-apps
        // view directly. The setting and magnifier values map to their action intents, which are
        // started through startActivitySafely. Any other value returns without launching.
        ItemInfo info = getItemInfo();
        if (info instanceof MagnifierItemInfo) {

            SimpleMainLauncher simpleMainLauncher = SimpleMainLauncher.getInstance();
            MagnifierItemInfo magnifierInfo = (MagnifierItemInfo) info;
            if (LauncherUtils.equalsNullSafe(magnifierInfo.getDefaultIcon(), "com.vivo.simplelauncher.allapp")) {
                simpleMainLauncher.openAllAppsView();
            } else {
                Intent intent;
                if (LauncherUtils.equalsNullSafe(magnifierInfo.getDefaultIcon(), "com.vivo.simplelauncher.setting")) {
                    intent = new Intent("com.vivo.simplelauncher.action.SETTINGS_ACTIVITY");
                } else if (LauncherUtils.equalsNullSafe(magnifierInfo.getDefaultIcon(), "com.vivo.simplelauncher.magnifier")) {
                    intent = new Intent("com.vivo.simplelauncher.action.MAGNIFIER_ACTIVITY");
                } else {
                    return;
                }
                simpleMainLauncher.startActivitySafely(intent, info);
            }
        }
    }

}
