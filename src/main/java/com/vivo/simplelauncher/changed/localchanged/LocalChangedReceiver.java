/*
 * Re-pushes the notification badge of each app icon whose count is above zero when the system font
 * configuration changes. getInstance lazily builds a single receiver and registers it with the
 * application context for that one action on its first call, so calling getInstance is what starts
 * listening. onReceive walks the model's app collection and hands each positive count back to the
 * item's bound icon.
 */
package com.vivo.simplelauncher.changed.localchanged;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.ui.presenter.IconPresenter;
import com.vivo.simplelauncher.util.Logger;

public class LocalChangedReceiver extends BroadcastReceiver {
    /**
     * volatile so that the double-checked locking below publishes a fully built instance to other
     * threads.
     */
    private static volatile LocalChangedReceiver instance;
    private static boolean registered = false;


    public static LocalChangedReceiver getInstance() {
        if (instance == null) {
            synchronized (LocalChangedReceiver.class) {
                // Rechecked under the lock so that two threads racing past the first check create
                // and register only one receiver.
                if (instance == null) {
                    instance = new LocalChangedReceiver();

                    // register broadcast
                    IntentFilter filter = new IntentFilter();
                    // font size change
                    filter.addAction("android.intent.action.FONT_CONFIG_CHANGED");
                    Logger.logDebug("LocalChangedReceiver", "register LocalChangedReceiver");
                    LauncherApplication.getInstance().registerReceiver(instance, filter);
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("LocalChangedReceiver", "LocalChangedReceiver, action: " + action);
        if ("android.intent.action.FONT_CONFIG_CHANGED".equals(action)) {
            VersionedList<AppItemInfo> appInfoList = SimpleLauncherModel.getInstance(context).getAppCollection();
            for (int i = 0; i < appInfoList.size(); i++) {
                AppItemInfo appItemInfo = appInfoList.get(i);
                ItemAttributes attributes = appItemInfo.getAttributes();
                int notificationNum = attributes.getNotificationNum();
                // Counts of zero or below leave the icon untouched.
                if (attributes.getNotificationNum() > 0) {
                    // update badge
                    IconPresenter listener = (IconPresenter) appItemInfo.getListener();
                    // The listener and its icon are both checked, so items with no bound icon view
                    // are skipped.
                    if (listener != null && listener.getIcon() != null) {
                        ItemAttributes itemAttrs = appItemInfo.getAttributes();
                        Logger.logDebug("LocalChangedReceiver", "local change, update notification badge. title: "
                                + itemAttrs.getTitle() + ", num: "
                                + itemAttrs.getNotificationNum());
                        // The count read before the check is passed on; only the icon is updated,
                        // and the attributes stay as they are.
                        listener.getIcon().updateNotificationNum(notificationNum);
                    }
                }
            }
        }
    }
}
