/*
 * Receives BadgeUpdate tasks from ChangedDispatcher and applies them to the launcher's app items.
 * Category 1 carries notification counts and category 2 carries switch states; other categories
 * and non-BadgeUpdate tasks are ignored. While the main launcher instance exists, each handler
 * finds candidate items through getMatchedApps, sets the new value on a copy of the item's
 * attributes, and sends all the copies, each paired with its item, as one ItemMapRequest through
 * the responsibility chain. Counts that arrive while there is no launcher are stored through
 * LauncherNotRunUpdateManager, and switch changes at that time are dropped.
 */
package com.vivo.simplelauncher.changed.notificationbadge.handler;

import android.content.ComponentName;
import android.content.Context;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.ChangedDispatcher;
import com.vivo.simplelauncher.changed.notificationbadge.BadgeInfo;
import com.vivo.simplelauncher.changed.notificationbadge.BadgeUpdate;
import com.vivo.simplelauncher.data.LauncherNotRunUpdateManager;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.ItemMapRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationBadgeChangedHandler implements ChangedDispatcher.ChangeListener {
    private static final String TAG = "SimpleLauncher.NotificationBadgeChangedHandler";

    /**
     * Fixed at 1 by the constructor; getPriority returns it.
     */
    private int badgeType;
    private Context context;

    public NotificationBadgeChangedHandler(Context context) {
        this.context = context;
        this.badgeType = 1;
    }

    @Override
    public int getPriority() {
        return badgeType;
    }

    @Override
    public void onChange(final ChangedDispatcher.ChangeTask task) {
        if(task instanceof BadgeUpdate) {
            BadgeUpdate update = (BadgeUpdate) task;
            int category = update.getCategory();
            ArrayList<BadgeInfo> badges = update.getBadges();

            switch (category) {
                case 1:
                    handleNumChanged(badges);
                    break;
                case 2:
                    handleSwitchChanged(badges);
                    break;
            }
        }
    }

    /**
     * An item matches a badge only if it is an app item, has the badge's component, and has the
     * same user handle as the badge config. The inner loop stops at the first match, so each badge
     * updates at most one item.
     */
    private void handleNumChanged(ArrayList<BadgeInfo> badges) {
        if(badges == null || badges.isEmpty()) {
            return;
        }

        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        Logger.logDebug(TAG, "launcher is null ? " + (launcher == null));
        if (launcher != null) {
            HashMap<ItemAttributes, ItemInfo> itemMap = new HashMap<>();
            ArrayList<AppItemInfo> apps = getMatchedApps(badges);
            int count = apps.size();

            for (BadgeInfo badge : badges) {
                ComponentName component = badge.getComponent();
                Logger.logDebug(TAG, "handleNotificationNumChanged componentName: " + component);

                int num = badge.getCount();

                UserHandleCompat config = badge.getConfig();
                if (component == null || config == null) {
                    continue;
                }

                for (int i=0; i<count; i++) {
                    AppItemInfo appItem = apps.get(i);
                    // The attributes are changed on a copy, so the item itself is only updated
                    // once the request has been handled; the map pairs the new attributes with
                    // that item.
                    ItemAttributes appAttr = appItem.getAttributes().copy();
                    // 30 marks an app item
                    if(appAttr.getItemType() != 30) {
                        continue;
                    }

                    ComponentName cn1 = appAttr.getComponentName();
                    if (cn1 == null || !cn1.equals(component)) {
                        continue;
                    }

                    UserHandleCompat userHandleCompat = appAttr.getUser();
                    if(userHandleCompat == null || userHandleCompat.getUserHandle() == null) {
                        continue;
                    }

                    if(!userHandleCompat.getUserHandle().equals(config.getUserHandle())) {
                        continue;
                    }

                    appAttr.setNotificationNum(num, 0L);
                    itemMap.put(appAttr, appItem);
                    break;
                }
            }

            // Nothing is dispatched if no badge matched an item.
            if (!itemMap.isEmpty()) {
                ItemMapRequest request = new ItemMapRequest(15, Request.Scope.ALL);
                request.setItemMap(itemMap);
                ResponsibilityChainManager.getInstance().dispatch(request);
            }
        } else {
            // Without a launcher, each badge that has both a component and a config is forwarded
            // as is, with no matching against the app collection.
            LauncherNotRunUpdateManager manager = LauncherNotRunUpdateManager.getInstance(context);
            for (BadgeInfo badge : badges) {
                ComponentName component = badge.getComponent();
                int num = badge.getCount();

                UserHandleCompat config = badge.getConfig();
                if (component == null || config == null) {
                    continue;
                }

                manager.updateNotificationNum(component, config, num);
            }
        }
    }

    /**
     * Uses the same matching rules as handleNumChanged, but sets item visibility from the badge's
     * enabled flag. An empty list yields no matched apps, so nothing is dispatched.
     */
    private void handleSwitchChanged(ArrayList<BadgeInfo> badges) {
        if(badges == null) {
            return;
        }

        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        // There is no branch for a missing launcher, so switch changes that arrive while it is
        // absent are lost.
        if (launcher != null) {
            HashMap<ItemAttributes, ItemInfo> itemMap = new HashMap<>();
            ArrayList<AppItemInfo> apps = getMatchedApps(badges);
            int count = apps.size();

            for (BadgeInfo badge : badges) {
                ComponentName component = badge.getComponent();
                Logger.logDebug(TAG, "handleNotificationSwitchChanged componentName:" + component);

                int type = badge.getType();
                Boolean enabled = badge.isEnabled();

                UserHandleCompat config = badge.getConfig();
                if (component == null || config == null) {
                    continue;
                }

                for (int i=0; i<count; i++) {
                    AppItemInfo appItem = apps.get(i);
                    ItemAttributes appAttr = appItem.getAttributes().copy();
                    // 30 marks an app item
                    if(appAttr.getItemType() != 30) {
                        continue;
                    }

                    ComponentName cn1 = appAttr.getComponentName();
                    if (cn1 == null || !cn1.equals(component)) {
                        continue;
                    }

                    UserHandleCompat userHandleCompat = appAttr.getUser();
                    if(userHandleCompat == null || userHandleCompat.getUserHandle() == null) {
                        continue;
                    }

                    if(!userHandleCompat.getUserHandle().equals(config.getUserHandle())) {
                        continue;
                    }

                    // The Boolean is unboxed here, so a badge built by createBadgeInfo always
                    // carries a concrete true or false.
                    appAttr.setVisible(enabled, 0L);
                    itemMap.put(appAttr, appItem);
                    break;
                }
            }

            if (!itemMap.isEmpty()) {
                ItemMapRequest request = new ItemMapRequest(15, Request.Scope.ALL);
                request.setItemMap(itemMap);
                ResponsibilityChainManager.getInstance().dispatch(request);
            }
        }
    }

    /**
     * Never returns null. For each non-null badge component it takes every app in the collection
     * with that component. A component listed twice is added twice, and the user is checked by the
     * callers.
     */
    private ArrayList<AppItemInfo> getMatchedApps(ArrayList<BadgeInfo> badges) {
        Logger.logDebug(TAG, "getMatchApps ...");
        ArrayList<AppItemInfo> matchedApps = new ArrayList<>();
        if(badges == null || badges.isEmpty()) {
            return matchedApps;
        }

        ArrayList<ComponentName> componentNames = new ArrayList<>();
        for(BadgeInfo badge : badges) {
            ComponentName component = badge.getComponent();
            if(component != null) {
                componentNames.add(component);
            }
        }

        if(componentNames.isEmpty()) {
            return matchedApps;
        }

        // A null or empty app collection gives an empty result, so the callers dispatch nothing.
        VersionedList<AppItemInfo> apps = SimpleLauncherModel.getInstance(context).getAppCollection();
        if(apps == null || apps.size() <= 0) {
            return matchedApps;
        }

        // The cost is the number of badge components times the size of the collection; the
        // collection is scanned again for each component.
        for(ComponentName componentName : componentNames) {
            for(int i=0; i<apps.size(); i++) {
                AppItemInfo appMatch = apps.get(i);
                // Empty slots in the collection are skipped rather than ending the scan.
                if(appMatch == null) {
                    continue;
                }

                ComponentName cn =  appMatch.getAttributes().getComponentName();
                if(cn != null && componentName.equals(cn) ) {
                    matchedApps.add(appMatch);
                }
            }
        }

        return matchedApps;
    }
}
