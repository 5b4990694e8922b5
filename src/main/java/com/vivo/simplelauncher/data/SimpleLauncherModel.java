/*
 * Keeps the launcher's in-memory model as one process-wide instance: versioned collections of
 * screens, items, apps and contacts, a list of items still waiting for a container, and a list of
 * installed launchable apps. addItem, addScreen, updateItem, moveItem, removeItem and removeScreen
 * first change memory through a private helper and write to the database through
 * ItemDatabaseManager only when that helper returns true. Membership is tracked by stamping
 * entries and collections with an owner id taken from this instance's identity hash, so an entry
 * counts as held only when it carries that id. Startup loading runs screens, then items, then
 * drops screens no item refers to, and the collection helpers change state under the static lock
 * sLock.
 */
package com.vivo.simplelauncher.data;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.changed.app.loader.AppActivityLoader;
import com.vivo.simplelauncher.changed.app.loader.ActivityInfoWrapper;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.collection.VersionedSparseArray;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.ComponentPriorityComparator;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherDbContract;
import com.vivo.simplelauncher.util.LocaleNameComparator;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 简洁模式数据模型。
 */
public class SimpleLauncherModel {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a model that is still being constructed.
     */
    private static volatile SimpleLauncherModel sInstance;

    /**
     * Static array shared by every instance; it is stamped in initCollections, cleared in
     * clearAll, and items are also dropped from it in removeItemFromCollection.
     */
    private static final VersionedSparseArray<ItemInfo> sItems = new VersionedSparseArray<ItemInfo>();

    /**
     * Guards the collection helpers, orphan removal and clearAll; Java monitors are re-entrant, so
     * helpers that call each other while holding it do not block themselves.
     */
    private static Object sLock = new Object();

    /**
     * Persists model changes and is created with the same owner id used to stamp the collections.
     */
    private ItemDatabaseManager dbWriter;

    /**
     * All stamped items keyed by item id; addItemToCollection rejects an item whose id already
     * appears here.
     */
    private final VersionedSparseArray<ItemInfo> itemCollection = new VersionedSparseArray<ItemInfo>();

    /**
     * App entries: items of type 30 with a defined container, plus type 31 items from the
     * magnifier package whatever their container.
     */
    private final VersionedList<AppItemInfo> appCollection = new VersionedList<AppItemInfo>();

    /**
     * Items of type 40, cast to ContactsItemInfo.
     */
    private final VersionedList<ContactsItemInfo> contactCollection = new VersionedList<ContactsItemInfo>();

    /**
     * Screens accepted by addScreenToCollection; clearAll leaves this list alone, and only reset
     * clears it.
     */
    private final VersionedList<ScreenInfo> screenCollection = new VersionedList<ScreenInfo>();

    /**
     * Items whose container is undefined; a plain ArrayList, returned live by getPendingItems.
     */
    private final ArrayList<ItemInfo> pendingItems = new ArrayList<ItemInfo>();

    /**
     * Copy-on-write, so iterators work on a snapshot and removeAppsByPackage can remove entries
     * while iterating without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<AppItemInfo> allApps = new CopyOnWriteArrayList<AppItemInfo>();

    private Context context;

    /**
     * Only the application context is kept, so the long-lived singleton holds no reference to an
     * Activity.
     */
    private SimpleLauncherModel(Context context) {
        this.context = context.getApplicationContext();
        // The database manager is built before initCollections and shares the owner id used for
        // every stamp.
        dbWriter = new ItemDatabaseManager(this.context, getOwnerId());
        // Stamps the empty collections with the owner id; the later addIfVersion and putIfVersion
        // calls are checked against that id.
        initCollections();
    }

    /**
     * get SimpleLauncherModel instance.
     *
     * @return the instance
     */
    public static SimpleLauncherModel getInstance(Context context) {
        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the second test inside the lock stops two threads from each building one.
        if (sInstance == null) {
            synchronized (SimpleLauncherModel.class) {
                if (sInstance == null) {
                    // Only the context from the first call is used; contexts passed later are
                    // ignored.
                    sInstance = new SimpleLauncherModel(context);
                }
            }
        }
        return sInstance;
    }

    private void loadItems(ArrayList<ItemInfo> shortcuts) {
        if (shortcuts == null) {
            return;
        }

        Logger.logDebug("SimpleLauncherModel", "initItemOnLauncherLoading... size: " + shortcuts.size());

        // Loading goes ahead only while the environment manager reports busy; otherwise the list
        // is ignored.
        if (!LauncherEnvironmentManager.getInstance().isBusy()) {
            return;
        }
        context.getContentResolver();
        for (final ItemInfo dbItem : shortcuts) {
            Logger.logDebug("SimpleLauncherModel", "dbItem: " + dbItem);
            // Items in container -999 go only to pendingItems here, without being stamped, so they
            // are not in itemCollection and do not keep a screen alive in removeOrphanScreens.
            if (dbItem.getLocation().getContainer() == -999) {
                Logger.logDebug("SimpleLauncherModel", "container of item is undefine: " + dbItem);
                pendingItems.add(dbItem);
            } else {
                if (!addItemToCollection(dbItem)) {
                    // A false return (already stamped, duplicate id, or rejected version) aborts
                    // the whole load instead of skipping the item.
                    throw new IllegalStateException("Launcher init item error.item:" + dbItem);
                }
            }
        }
    }

    private void loadScreens(ArrayList<ScreenInfo> screens) {
        if (screens == null) {
            return;
        }
        // Same busy gate as loadItems, so screens and items load under the same condition.
        if (!LauncherEnvironmentManager.getInstance().isBusy()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (ScreenInfo screenInfo : screens) {
            boolean result = addScreenToCollection(screenInfo);
            if (!result) {
                // Before aborting, calls the settings method named create_empty_db with the same
                // resolver.
                LauncherDbContract.LauncherUris.callSettings(resolver,
                        "create_empty_db");
                throw new IllegalStateException("Launcher init screen error.screen:"
                        + screenInfo.toString());
            }
        }
    }

    private boolean addScreenToCollection(ScreenInfo screen) {
        boolean result;

        if (screen == null) {
            // Should have a screen, if not just return.
            Logger.logWarn("SimpleLauncherModel", "501 addScreenInCollectionList screen is null "
                    + "so return.");
            return false;
        }

        int ownerId = getOwnerId();
        // A screen already stamped with this owner id is already in the collection, so adding it
        // again is refused.
        if (screen.hasVersion(ownerId)) {
            // The screen has been part of the data collection.
            // Nothing to do.
            Logger.logWarn("SimpleLauncherModel", "501 addScreenInCollectionList screen "
                    + "[" + screen.getScreenId() + "," + screen.getRank() + "] is in "
                    + "the collection so return.");
            return false;
        }
        // Linear scan by screen id that also refuses a different ScreenInfo object carrying an id
        // already held.
        for (int i = 0; i < screenCollection.size(); i++) {
            if (screen.getScreenId() == screenCollection.get(i).getScreenId()) {
                Logger.logDebug("SimpleLauncherModel", "501 addScreenInCollectionList, "
                        + "add existed screen, return!");
                return false;
            }
        }

        synchronized (sLock) {
            // Update the hashcode of the owner of this data.
            result = screen.updateVersion(ownerId, 0);
            // updateVersion refused the stamp; the screen stays out of the collection and nothing
            // is written to the database.
            if(!result) {
                Logger.logWarn("SimpleLauncherModel", "501 addScreenInCollectionList screen "
                        + "[" + screen.getScreenId() + "," + screen.getRank() + "] owner "
                        + "hashCode is illegal.");
                return false;
            }

            // A negative id means none is assigned yet; the provider call generate_new_screen_id
            // returns the new id under the key value, and it is set before the screen enters the
            // collection.
            if (screen.getScreenId() < 0) {
                Bundle result2 = LauncherDbContract.LauncherUris.callSettings(context
                        .getContentResolver(), "generate_new_screen_id");
                long screenId = result2.getLong("value");
                screen.setScreenId(context, screenId,ownerId);
            }

            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncherModel", "501 addScreenInCollectionList screen  "
                        + "[" + screen.getScreenId() + "," + screen.getRank() + "].");
            }



            // Update the data collection.
            screenCollection.addIfVersion(screen, ownerId);
            return true;
        }
    }

    private boolean addItemToCollection(ItemInfo item) {
        Logger.logInfo("SimpleLauncherModel", "addInCollectionList. item: " + item);
        boolean result;

        if (item == null) {
            // Should have a item, if not just return.
            Logger.logWarn("SimpleLauncherModel", "501 addInCollectionList item is null so return.");
            return false;
        }

        int ownerId = getOwnerId();
        // Already stamped with this owner id, so the item is in the collection and the add is
        // refused.
        if (item.matchesCollectionHash(ownerId)) {
            // The item has been part of the data collection.
            // Nothing to do.
            Logger.logWarn("SimpleLauncherModel", "501 addInCollectionList item component: "
                    + item.getAttributes().getComponent()
                    + " is in the collection so return.");
            return false;
        }

        long id = item.getId();
        // Also refuses an item whose id matches a held item, even when it is a different object.
        for (int i = 0; i < itemCollection.size(); i++) {
            if (id == itemCollection.valueAt(i).getId()) {
                Logger.logDebug("SimpleLauncherModel", "501 addScreenInCollectionList, "
                        + "add existed item, return!");
                return false;
            }
        }
        // Unlike the screen path, the new item id is requested before taking sLock, so the
        // provider call does not hold the lock.
        if (id < 0) {
            Bundle result1 = LauncherDbContract.LauncherUris.callSettings(context
                    .getContentResolver(), "generate_new_item_id");
            id = result1.getLong("value");
            item.setId(id);
        }
        synchronized (sLock) {
            // Stamps the item for this owner; a refusal leaves the item outside every collection.
            result = item.upgradeToBaseData(ownerId, 0);
            if(!result) {
                Logger.logWarn("SimpleLauncherModel", "501 addInCollectionList item component: "
                        + item.getComponentName()
                        + " owner hashCode is illegal.");
                return false;
            }

            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncherModel", "501 addInCollectionList id : " + id
                        + " component:" + item.getComponentName());
            }

            // Update the data collection.
            itemCollection.putIfVersion(item.getId(), item, ownerId);

            // Works out the container once; it decides, type by type, whether the item also goes
            // to pendingItems.
            final boolean isItemUndefine = item.getLocation().isContainerUndefined();
            Logger.logDebug("SimpleLauncherModel", "isItemUndefine: " + isItemUndefine);

            // Every stamped item is already in itemCollection; the type adds it to at most one
            // more list. Example: a type 30 item with a defined container joins appCollection,
            // while one with an undefined container joins pendingItems instead.
            switch (item.getAttributes().getItemType()) {
                case 30:
                    if (!isItemUndefine) {
                        Logger.logDebug("SimpleLauncherModel", "workspceapp add application item:" + item);
                        appCollection.addIfVersion((AppItemInfo) item, ownerId);
                    } else {
                        pendingItems.add(item);
                    }
                    break;
                case 31:
                    if (!isItemUndefine) {
                        Logger.logDebug("SimpleLauncherModel", "workspceApp add a function item:" + item);
                    } else {
                        pendingItems.add(item);
                    }
                    // Type 31 items join appCollection only when their package is the magnifier
                    // package, and they join whether or not the container is defined.
                    if ("com.vivo.simplelauncher.magnifier".equals(item.getAttributes().getPackageName())) {
                        boolean addSuccess = appCollection.addIfVersion((AppItemInfo) item, ownerId);
                        Logger.logDebug("SimpleLauncherModel", "addSuccess: " + addSuccess);
                    }
                    break;
                case 50:
                    if (!isItemUndefine) {
                        Logger.logDebug("SimpleLauncherModel", "workspceApp add a widget item:" + item);
                    } else {
                        pendingItems.add(item);
                    }
                    break;
                // Contacts items join contactCollection whatever their container, and never go to
                // pendingItems.
                case 40:
                    Logger.logDebug("SimpleLauncherModel", "add contacts item: " + item);
                    contactCollection.addIfVersion((ContactsItemInfo) item, ownerId);
                    break;
                default:
                    break;
            }
            // Returns true for every item type once the stamp succeeded, so addItem writes unknown
            // types to the database too.
            return true;
        }
    }

    private boolean removeWorkspaceScreenFromCollection(ScreenInfo screen) {
        boolean result;

        if (screen == null) {
            // Should have a screen, if not just return.
            Logger.logWarn("SimpleLauncherModel", "503 removeWorkspaceScreenFromCollectionList screen "
                    + "is null so return.");
            return false;
        }

        int ownerId = getOwnerId();
        // Only screens stamped by this owner can be removed; an unstamped screen causes no removal
        // and no database delete.
        if (!screen.hasVersion(ownerId)) {
            // The screen has not been part of the data collection.
            // Nothing to do.
            Logger.logWarn("SimpleLauncherModel", "503 removeWorkspaceScreenFromCollectionList screen "
                    + "[" + screen.getScreenId() + "," + screen.getRank() + "] is not in "
                    + "the collection so return.");
            return false;
        }

        // Returns true once past these checks, and removeScreen then deletes the database row.
        synchronized (sLock) {
            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncherModel", "503 removeWorkspaceScreenFromCollectionList "
                        + "screen  [" + screen.getScreenId() + "," + screen.getRank() + "].");
            }

            // Update the data collection.
            result = screenCollection.removeIfVersion(screen, ownerId);
            return true;
        }
    }

    private boolean updateItemInCollection(ItemInfo item) {
        boolean result;

        if (item == null) {
            // Should have a item, if not just return.
            Logger.logWarn("SimpleLauncherModel", "502 updateInCollectionList item is null so return.");
            return false;
        }

        int ownerId = getOwnerId();
        // Only items stamped by this owner can be updated; updateItem and moveItem write nothing
        // for an unstamped item.
        if (!item.matchesCollectionHash(ownerId)) {
            // The item has not been part of the data collection.
            // Nothing to do.
            Logger.logWarn("SimpleLauncherModel", "502 updateInCollectionList item component: "
                    + item.getComponentName()
                    + " is not in the collection so return.");
            return false;
        }
        synchronized (sLock) {
            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncherModel", "502 updateInCollectionList remove id : "
                        + item.getId() + " component:" + item.getComponentName());
            }
            // Container -100 decides list membership below. Example: a type 30 item moved into
            // container -100 is added to appCollection, and moved anywhere else it is removed from
            // it.
            boolean isInContainer = (item.getLocation().getContainer() == -100L);

            // Update the data collection.
            if (!itemCollection.containsKey(item.getId())) {
                itemCollection.putIfVersion(item.getId(), item, ownerId);
            }
            // Only types 30 and 40 change app or contact membership here; other types touch
            // itemCollection alone.
            switch (item.getAttributes().getItemType()) {
                case 30:
                    if (isInContainer) {
                        appCollection.addIfVersion((AppItemInfo) item, ownerId);
                    } else {
                        appCollection.removeIfVersion((AppItemInfo) item, ownerId);
                    }
                    break;
                case 40:
                    if (isInContainer) {
                        contactCollection.addIfVersion((ContactsItemInfo) item, ownerId);
                    } else {
                        contactCollection.removeIfVersion((ContactsItemInfo) item, ownerId);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    }

    private boolean removeItemFromCollection(ItemInfo item) {
        boolean result;

        if (item == null) {
            // Should have a item, if not just return.
            Logger.logWarn("SimpleLauncherModel", "503 removeCollectionList item is null so return.");
            return false;
        }

        int ownerId = getOwnerId();
        // An unstamped item is refused, so removeItem issues no database delete for it.
        if (!item.matchesCollectionHash(ownerId)) {
            // The item has not been part of the data collection.
            // Nothing to do.
            Logger.logWarn("SimpleLauncherModel", "503 removeCollectionList item component: "
                    + item.getComponentName()
                    + " is not in the collection so return.");
            return false;
        }

        synchronized (sLock) {
            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncherModel", "503 removeCollectionList remove id : " + item.getId() +
                        " component:" + item.getComponentName());
            }
            // Update the data collection.
            result = itemCollection.removeValueIfVersion(item, ownerId);
            // The item is also dropped from the static sItems array shared by every instance.
            sItems.removeValueIfVersion(item, ownerId);
            // App and contact lists are chosen by the object's class, not by the item-type number
            // used in addItemToCollection.
            if (item instanceof AppItemInfo) {
                appCollection.removeIfVersion((AppItemInfo) item, ownerId);
            }
            if (item instanceof ContactsItemInfo) {
                contactCollection.removeIfVersion((ContactsItemInfo) item, ownerId);
            }
            // Clears the item's id for this owner only after every removal above has used it.
            item.clearId(ownerId);
            return true;
        }
    }

    private void initCollections() {
        // Must run before any load or add: the versioned add and put calls check entries against
        // this owner id.
        int ownerId = getOwnerId();
        screenCollection.updateVersion(ownerId, 0);
        itemCollection.setVersion(ownerId, 0);
        contactCollection.updateVersion(ownerId, 0);
        appCollection.updateVersion(ownerId, 0);
        sItems.setVersion(ownerId, 0);
    }

    private int getOwnerId() {
        // Calls Object.hashCode directly and skips the override below; the identity hash stays the
        // same for the object's lifetime, so every stamp made by this instance matches later
        // checks.
        return super.hashCode();
    }

    private void removeOrphanScreens() {
        // Example: screens with ids 0, 1 and 2, with items on screens 0 and 2. The map starts as
        // {1, 2}, the item on screen 2 removes 2, and screen 1 is deleted. Screen 0 is never
        // treated as an orphan.
        synchronized (sLock) {
            HashMap<Long, ScreenInfo> orphanScreens = new HashMap<Long, ScreenInfo>();
            for (int i = 0; i < screenCollection.size(); i++) {
                final ScreenInfo screen = screenCollection.get(i);
                if (screen.getScreenId() != 0) {
                    orphanScreens.put(screen.getScreenId(), screen);
                }
            }

            // Find ItemInfos on each screen
            for (int i = 0; i < itemCollection.size(); i++) {
                final ItemInfo info = itemCollection.valueAt(i);
                final long screenId = info.getLocation().getScreenId();
                if (orphanScreens.containsKey(screenId)) {
                    orphanScreens.remove(screenId);
                }
            }
            // Delete orphans
            if (orphanScreens.size() != 0) {
                for (ScreenInfo orphan : orphanScreens.values()) {
                    // Removed from the collection here and then passed to removeScreen, which
                    // re-enters sLock (allowed, since monitors are re-entrant).
                    screenCollection.removeIfVersion(orphan, getOwnerId());
                    removeScreen(orphan);
                }
            }
        }
    }

    /**
     * Collects the component names of the apps in the app collection.
     * @param which - 1 leaves out dialer packages
     * @return the component names, or an empty set if there are no apps
     */
    public Set<ComponentName> getComponentNames(int which) {
        // Collections.emptySet is immutable, so callers must not add to the result when there are
        // no apps.
        Set<ComponentName> componentNames = null;
        if (appCollection == null || appCollection.isEmpty()) {
            return Collections.emptySet();
        }
        componentNames = new HashSet<ComponentName>();
        for (int i = 0; i < appCollection.size(); i++) {
            ComponentName cn = appCollection.get(i).getComponentName();
            // Entries with no component name are skipped, so the set can be smaller than
            // appCollection.
            if (cn == null) {
                Logger.logDebug("SimpleLauncherModel", "cn is null");
                continue;
            }
            // filter dialer component if which is 1.
            if (1 == which
                    && LauncherComponents.isDialerPackage(cn.getPackageName())) {
                continue;
            }
            componentNames.add(appCollection.get(i).getComponentName());
        }
        return componentNames;
    }

    /**
     * Reset the SimpleLauncherModel object.
     */
    public void reset() {
        // clearAll takes sLock again inside; re-entry is allowed.
        synchronized (sLock) {
            clearAll();
        }
        int OwnerId = getOwnerId();
        // Screens are cleared here because clearAll leaves screenCollection alone.
        screenCollection.clearIfVersion(OwnerId);
    }

    /*
     * add app items to Model memory.
     */
    public void addApp(AppItemInfo info) {
        if (info == null) {
            return;
        }
        Logger.logDebug("SimpleLauncherModel", "add Info: " + info);
        // The launcher's own package is refused; loadApps turns that package into a magnifier
        // entry instead.
        if ("com.vivo.simplelauncher".equals(info.getPackageName())) {
            Logger.logDebug("SimpleLauncherModel", "try to add self. don't do this.");
            return;
        }
        final Iterator<AppItemInfo> iterator = allApps.iterator();
        // Linear duplicate check by component name; an entry with a null component name never
        // matches, so it is always appended.
        while (iterator.hasNext()) {
            AppItemInfo allAppsInfo = iterator.next();
            if (info.getComponentName() != null
                    && info.getComponentName().equals(allAppsInfo.getComponentName())) {
                Logger.logDebug("SimpleLauncherModel", "find same appinfo. don't add it again.");
                return;
            }
        }

        allApps.add(info);
    }

    public void addItem(ItemInfo itemInfo) {
        // The database insert happens only after the memory add succeeded, so refused duplicates
        // are never written.
        if (addItemToCollection(itemInfo)) {
            dbWriter.insertItem(itemInfo);
        }
    }

    public void addScreen(ScreenInfo screenInfo) {
        // As in addItem, a screen refused by the collection is never inserted, and one given a new
        // id is inserted with that id.
        if (addScreenToCollection(screenInfo)) {
            dbWriter.insertScreen(screenInfo);
        }
    }

    /**
     * remove all app items from allApps by target package named.
     * @param packageName
     */
    public void removeAppsByPackage(String packageName) {
        // A null or empty package name removes nothing.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Logger.logDebug("SimpleLauncherModel", "removeFromAllApps: packageName: " + packageName);

        // The iterator walks a snapshot, so every entry from the package is removed even though
        // the list changes during the loop.
        final Iterator<AppItemInfo> iterator = allApps.iterator();
        while (iterator.hasNext()) {
            AppItemInfo allAppsInfo = iterator.next();
            if (packageName.equals(allAppsInfo.getPackageName())) {
                Logger.logDebug("SimpleLauncherModel", "find app, remove it.");
                allApps.remove(allAppsInfo);
            }
        }
    }

    /* load related functions */
    /**
     * load workspace into Model.
     * @param screens
     * @param shortcuts
     */
    public void loadWorkspace(ArrayList<ScreenInfo> screens, ArrayList<ItemInfo> shortcuts) {
        // Both screens and items must be in place before orphan removal; with no items loaded,
        // every screen with a nonzero id would count as empty and be deleted.
        loadScreens(screens);
        loadItems(shortcuts);
        removeOrphanScreens();
    }

    public boolean updateWorkspaceScreens(ArrayList<ScreenInfo> screens) {
        int ownerId;
        ArrayList<ScreenInfo> orderedScreens;
        Iterator<ScreenInfo> iter;
        ScreenInfo screen;

        if (screens == null) {
            // Should have a screen, if not just return.
            Logger.logWarn("SimpleLauncherModel", "502 updateWorkspaceScreen screens is null so return.");
            return false;
        }

        ownerId = getOwnerId();
        // Filters a copy, so the caller's list is never changed.
        orderedScreens = new ArrayList<ScreenInfo>(screens);

        // Example: screens with ids 3 (stamped), -1, and 5 (not stamped) leave only screen 3; its
        // order is written and true is returned.
        iter = orderedScreens.iterator();
        while (iter.hasNext()) {
            screen = iter.next();

            if (screen.getScreenId() < 0) {
                // No screen Id
                Logger.logWarn("SimpleLauncherModel", "502 updateWorkspaceScreen screen "
                        + "[" + screen.getScreenId() + "," + screen.getRank() + "] is illegal.");
                iter.remove();

            } else if (!screen.hasVersion(ownerId)) {
                // The screen is not in the collection.
                Logger.logWarn("SimpleLauncherModel", "502 updateWorkspaceScreen screen "
                        + "[" + screen.getScreenId() + "," + screen.getRank() + "] is not in "
                        + "the collection so delete it.");
                iter.remove();
            } else {
                if (Logger.logEnabled) {
                    Logger.logDebug("SimpleLauncherModel", "502 updateWorkspaceScreen screen  "
                            + "[" + screen.getScreenId() + "," + screen.getRank() + "].");
                }
                continue;
            }
        }

        // Returns false, with no database write, when no screen passed the filter.
        if (orderedScreens.size() > 0) {
            dbWriter.updateWorkspaceScreenOrder(orderedScreens);
        } else {
            return false;
        }

        return true;
    }

    public ArrayList<AppItemInfo> getSortedApps(int which) {
        // Works on a copy of allApps, so sorting and filtering never reorder or shrink the shared
        // list.
        ArrayList<AppItemInfo> allSortedApps = new ArrayList<AppItemInfo>(allApps);
        switch (which) {
            case 1:
                // remove dialer items
                for (int i = allSortedApps.size() - 1; i >= 0; i--) {
                    AppItemInfo info = allSortedApps.get(i);
                    if (LauncherComponents.isDialerPackage(info.getPackageName())) {
                        Logger.logDebug("SimpleLauncherModel", "remove info: " + info);
                        allSortedApps.remove(info);
                    }
                }
                // need to sort all apps by Title.
                try {
                    Collections.sort(allSortedApps, new LocaleNameComparator());
                } catch (Exception ex) {
                    Logger.logWarn("SimpleLauncherModel", "allApps sort title error: " + ex);
                }
                break;
            case 2:
                // Any value other than 1 or 2 returns the copy unsorted and unfiltered.
                try {
                    // Priority comes from the components in appCollection; passing 2 means dialer
                    // components are not filtered from that set.
                    Collections.sort(allSortedApps,
                            new ComponentPriorityComparator(getComponentNames(which)));
                } catch (Exception ex) {
                    Logger.logWarn("SimpleLauncherModel", "allApps sort time error: " + ex);
                }
                break;
            default:
                break;
        }
        return allSortedApps;
    }

    /**
     * Clear all of lists.
     */
    public void clearAll() {
        synchronized (sLock) {
            getOwnerId();
            Logger.logDebug("SimpleLauncherModel", "clear all list...");
            // Clears every list except screenCollection; reset also clears screens.
            itemCollection.clear();
            appCollection.clear();
            sItems.clear();
            contactCollection.clear();
            pendingItems.clear();
            allApps.clear();
        }
    }

    public void updateItem(ItemInfo itemInfo) {
        // Writes only the item's location after the in-memory update.
        if (updateItemInCollection(itemInfo)) {
            dbWriter.updateItemLocation(itemInfo);
        }
    }

    public boolean updateScreen(ScreenInfo screen) {
        // Returns false for a null screen, and otherwise returns the result of
        // updateWorkspaceScreens for a one-element list.
        if (screen == null) {
            // Should have a screen, if not just return.
            Logger.logWarn("SimpleLauncherModel", "502 updateWorkspaceScreen screen is null so return.");
            return false;
        }
        ArrayList<ScreenInfo> screens = new ArrayList<ScreenInfo>();
        // Wraps the screen so it goes through the same filters and order write as a full update.
        screens.add(screen);
        return updateWorkspaceScreens(screens);
    }

    public void loadApps() {
        List<LauncherActivityInfo> apps = null;
        AppActivityLoader appLoader = AppActivityLoader.getInstance(context);
        UserHandleCompat curUser = UserHandleCompat.myUser();
        // Any exception from the loader is logged and leaves apps null, so nothing is added.
        try {
            apps = appLoader.getActivityList(null, curUser);
        } catch (Exception ex) {
            Logger.logInfoWithError("SimpleLauncherModel", "user may install too many apps", ex);
        }

        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                ActivityInfoWrapper aiw = new ActivityInfoWrapper(apps.get(i));
                AppItemInfo info;
                // The launcher's own activity is replaced by a magnifier entry with a fixed
                // package, component, title and icon, marked as a system app.
                if ("com.vivo.simplelauncher".equals(aiw.getComponentName().getPackageName())) {
                    Logger.logDebug("SimpleLauncherModel", "add magnifier function icon into allapps.");
                    info = new MagnifierItemInfo();
                    info.getAttributes().setPackageName("com.vivo.simplelauncher.magnifier");
                    info.getAttributes().setComponent(LauncherComponents.magnifierActivity, 0);
                    info.setInstallTime(aiw.getInstallTime());
                    info.getAttributes().setTitle(context.getString(R.string.magnifier_app_name));
                    info.getAttributes().setSystemApp(true);
                    info.getAttributes().setIcon(LauncherApplication.getInstance().getResources().
                            getDrawable(R.mipmap.icon_magnifier, null));
                } else {
                    info = new AppItemInfo(aiw, curUser);
                    info.getAttributes().setSystemApp(SimpleUtilities.isSystemApp(info.getPackageName()));
                    info.setInstallTime(aiw.getInstallTime());
                }
                // Appends directly, without the own-package and duplicate checks in addApp.
                allApps.add(info);
            }
        }
    }

    public void moveItem(ItemInfo itemInfo) {
        // Same in-memory step as updateItem, but writes the item's attributes instead of its
        // location.
        if (updateItemInCollection(itemInfo)) {
            dbWriter.updateItemAttribute(itemInfo);
        }
    }

    public void removeScreen(ScreenInfo screenInfo) {
        // Deletes by the screen's id once the screen has passed the membership check.
        if (removeWorkspaceScreenFromCollection(screenInfo)) {
            dbWriter.deleteItem(screenInfo.getScreenId());
        }
    }

    public VersionedSparseArray<ItemInfo> getItemCollection() {
        // Returns the live collection, not a copy, so changes made by callers change the model.
        return itemCollection;
    }

    public void removeItem(ItemInfo item) {
        // The database delete follows only a successful in-memory removal.
        if (removeItemFromCollection(item)) {
            dbWriter.removeItem(item);
        }
    }

    public boolean isScreenInCollection(ScreenInfo screen) {
        if (screen == null) {
            return false;
        }
        // A screen counts as held when it carries this instance's owner stamp.
        return screen.hasVersion(getOwnerId());
    }

    public VersionedList<AppItemInfo> getAppCollection() {
        return appCollection;
    }

    public boolean isItemInCollection(ItemInfo item) {
        if (item == null) {
            return false;
        }
        // Membership is the owner stamp on the item, not a lookup in itemCollection.
        return item.matchesCollectionHash(getOwnerId());
    }

    public ArrayList<ItemInfo> getPendingItems() {
        // Returns the live, unsynchronized list.
        return pendingItems;
    }

    public VersionedList<ScreenInfo> getScreenCollection() {
        return screenCollection;
    }

    public VersionedList<ContactsItemInfo> getContactCollection() {
        return contactCollection;
    }

    // The owner id comes from the identity hash via getOwnerId(), not from this method.
    @Override
    public int hashCode() {
        return 0;
    }

    public void release() {
        // Clears the data but leaves sInstance set, so getInstance keeps returning this instance
        // afterwards.
        reset();
        WorkspaceLoader.getInstance(LauncherApplication.getInstance()).onDestroy();
    }
}
