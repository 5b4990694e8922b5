/*
 * Loads the launcher desktop on a background data thread. startLoader resets the model and posts a
 * LoaderTask. The task reads the screen rows and the desktop item rows for the current launcher
 * style, matches app items against the activities the package manager reports, and checks each
 * item's grid cells. It deletes rows that cannot be placed and hands the rest to
 * SimpleLauncherModel, then dispatches screen and pending-item requests through the responsibility
 * chain and asks the model to load apps. mLock guards the current task and a LoadSession spans one
 * run; stopLoader cancels the task, which aborts at its next checkStopped call.
 */
package com.vivo.simplelauncher.data;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.data.collection.IterableSparseArray;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.collection.VersionedSparseArray;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.ScreenRequest;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.WidgetItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.ItemLocation;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.util.ContactsUtils;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherDbContract.LauncherUris;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.OccupancyGrid;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.PermissionHelper;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;

public class WorkspaceLoader {

    private static final String TAG = "SimpleLauncher.LoaderTask";

    /**
     * Holds the application context taken from the first caller, so the singleton keeps no
     * reference to an activity context passed to getInstance.
     */
    private Context mAppContext;
    /**
     * The task that is currently allowed to run, guarded by mLock; LoadSession compares against
     * it, and both stopLoader and a closing session set it to null.
     */
    private LoaderTask mLoaderTask;

    /**
     * Set to true when a LoadSession opens and to false when it closes, both under mLock;
     * onDestroy uses it to choose between cancelling and clearing.
     */
    private boolean mLoading;

    /**
     * Volatile so that the double-checked read in getInstance sees a fully constructed instance
     * once another thread has published it.
     */
    private static volatile WorkspaceLoader sInstance;

    /**
     * recording the flag which used to identify whether the installed apps have to be queried one by one from PMS.
     */
    private boolean mQueryFallback = false;

    /// place to hold the installed launcher activities
    private final HashMap<ComponentName, ResolveInfo> mResolveInfos =
            new HashMap<ComponentName, ResolveInfo>();

    /// place holder for all the screens
    private final ArrayList<ScreenInfo> mScreens =
            new ArrayList<>();

    /// the loaded workspace items
    private final ArrayList<ItemInfo> mWorkspaceItems =
            new ArrayList<ItemInfo>();
    /**
     * Monitor shared by startLoader, stopLoader and LoadSession, so that swapping mLoaderTask and
     * flipping mLoading happen as one step with respect to each other.
     */
    private final Object mLock = new Object();

    /**
     * Lazily creates the singleton with double-checked locking; the context argument is used only
     * by the call that creates the instance and is ignored afterwards.
     */
    public static WorkspaceLoader
    getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WorkspaceLoader.class) {
                if (sInstance == null) {
                    sInstance = new WorkspaceLoader(context);
                }
            }
        }

        return sInstance;
    }

    private WorkspaceLoader(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Opening a session throws CancellationException when the given task is no longer mLoaderTask,
     * which is how a replaced or stopped task refuses to run.
     */
    public WorkspaceLoader.LoadSession newSession(WorkspaceLoader.LoaderTask task) {
        return new WorkspaceLoader.LoadSession(task);
    }

    /**
     * Does nothing while the environment reports busy; otherwise it marks the environment busy,
     * resets the model and posts a fresh task. An earlier task is not cancelled here, but it loses
     * its place in mLoaderTask, so if it has not started yet its session check fails when it runs.
     */
    public void startLoader() {
        synchronized (mLock) {
            // Skip if the environment is busy
            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            if (environmentManager.isBusy()) {
                return;
            }
            environmentManager.markBusy();

            // clean all the data before start loading
            SimpleLauncherModel.getInstance(mAppContext).reset();

            // Create and start the data thread
            mLoaderTask = new LoaderTask(mAppContext);
            final DataThread dataThread = DataThread.getInstance();
            dataThread.setPriority(Thread.NORM_PRIORITY);
            // The task must run on this thread's looper, because getDBScreenList and getDBItemList
            // return empty lists on any other thread.
            dataThread.post(mLoaderTask);
        }
    }

    /**
     * Copies every column of the cursor's current row; the "icon" column is read as a blob and all
     * others as strings. Numeric columns therefore arrive as strings, and ContentValues getters
     * such as getAsInteger and getAsLong parse them back, as getDBItemList does for itemType and
     * _id.
     */
    public void copyCursorToValues(Cursor c, ContentValues cv) {
        final String[] colNames = c.getColumnNames();
        final int colCount = colNames.length;
        for (int i = 0; i < colCount; i++) {
            if ("icon".equals(colNames[i])) {
                cv.put(colNames[i], c.getBlob(i));
            } else {
                cv.put(colNames[i], c.getString(i));
            }
        }
    }

    /**
     * Detaches the current task under mLock before cancelling it, so a later session check or
     * close sees no current task; a queued task then returns at run's first check, and a running
     * one stops at its next checkStopped.
     */
    public void stopLoader() {
        synchronized (mLock) {
            LoaderTask oldTask = mLoaderTask;
            mLoaderTask = null;
            if (oldTask != null) {
                oldTask.cancel();
            }
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * While a load is running, only the task is cancelled and the shared collections are left
     * alone; they are cleared here only when no load is in progress.
     */
    protected void onDestroy() {
        if (isLoading()) {
            Logger.logDebug(TAG, "onDestroy, loader task is running!");
            stopLoader();
        } else {
            mResolveInfos.clear();
            mScreens.clear();
            mWorkspaceItems.clear();
        }
    }

    /**
     * Used with try-with-resources in LoaderTask.run: the constructor binds the session to its
     * task and sets the loading flag, and close releases both whatever way the run ends.
     */
    public class LoadSession implements AutoCloseable {

        private final LoaderTask mTask;

        /**
         * Throws when stopLoader or a later startLoader has already replaced the task; mLoading is
         * then left unchanged.
         */
        private LoadSession(LoaderTask task) {
            synchronized (mLock) {
                if (mLoaderTask != task) {
                    throw new CancellationException("Loader already stopped");
                }
                mTask = task;
                Logger.logDebug(TAG, "load task start ");
                mLoading = true;
            }
        }

        public void finish() {
            synchronized (mLock) {
            }
        }

        @Override
        public void close() {
            synchronized (mLock) {
                // Only clears mLoaderTask when it still holds this session's task, so a newer task
                // posted by startLoader during this run stays current; mLoading is reset in either
                // case.
                if (mLoaderTask == mTask) {
                    mLoaderTask = null;
                }
                Logger.logDebug(TAG, "load task finish");
                mLoading = false;
            }
        }
    }

    /**
     * One load pass, run once on the data thread; its steps share mScreens, mResolveInfos and
     * mWorkspaceItems with the outer loader, and its own stop flag decides where it aborts.
     */
    private class LoaderTask implements Runnable {

        /**
         * Notification counts keyed by the flattened component string from the intent column;
         * filled by syncNotificationNum before items are read and applied to app items that get
         * placed.
         */
        private HashMap<String, Integer> mNotificationNums = new HashMap<String, Integer>();
        private Context mContext;
        /**
         * Read and written only inside methods synchronized on this task (cancel, checkStopped and
         * the first block of run), so the flag set by stopLoader's thread is seen by the data
         * thread.
         */
        private boolean mStopped;

        public LoaderTask(Context context) {
            mContext = context;
        }

        /**
         * Points a saved application item at another installed activity of the same package
         * when its original component can no longer be resolved.
         *
         * @param info the item represent the application
         * @param resolveInfos     the array recording all the installed applications
         * @param updatedComponentNames the components already assigned to other items
         * @param resolver         the resolver used to update the database
         *
         * @return ComponentName which has been updated successfully, or null
         */
        private ComponentName updateComponentInDatabase(ItemInfo info, HashMap<ComponentName, ResolveInfo>
                resolveInfos, ArrayList<ComponentName> updatedComponentNames, ContentResolver resolver) {
            if (info == null || updatedComponentNames == null || resolver == null || resolveInfos == null)
                return null;
            // Items without a database id (negative) or without a component cannot be rewritten,
            // so they yield null and the caller deletes them.
            long id = info.getId();
            ItemAttributes description = info.getAttributes();
            ComponentName origComponent  = description.getComponentName();
            if (origComponent == null || id < 0) {
                return null;
            }
            // realClassName holds the package name of the saved component and is what candidates
            // are matched on; origClassName is only null-checked.
            String realClassName = origComponent.getPackageName();
            String origClassName = origComponent.getClassName();

            if (realClassName == null || origClassName == null) {
                return null;
            }

            PackageManager packageManager = SystemServiceCache.getPackageManager2();
            LauncherEnvironmentManager launcherEnvironmentManager = LauncherEnvironmentManager.getInstance();

            try {
                // getApplicationEnabledSetting throws IllegalArgumentException for a package that
                // is not installed, which lands in the catch below and yields null; a disabled
                // package also yields null.
                if (packageManager.getApplicationEnabledSetting(realClassName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    // Takes the first installed activity of the same package that no earlier item
                    // has claimed, in HashMap iteration order. Example: items A and B point at
                    // removed activities of a package that still has X and Y; A gets one of them,
                    // B the other, and a third such item gets null and is deleted by the caller.
                    for (ComponentName component : resolveInfos.keySet()) {
                        String infoClassName = component.getPackageName();
                        if (realClassName.equals(infoClassName) && !updatedComponentNames.contains(component)) {
                            Logger.infoFlagged(TAG, "update class name in db component is " + component + " updated infoComponent is " + origComponent, true);
                            // We only update database when the queried application is not disabled.
                            ContentValues values = new ContentValues();
                            // The row's intent column is rewritten to the new component and its
                            // notificationNum reset to 0, then the in-memory attributes are
                            // updated to match so the item stays consistent with the database.
                            values.put("intent", component.flattenToString());
                            values.put("notificationNum", 0);
                            resolver.update(launcherEnvironmentManager.getFavoriteUri(info.getId()), values, null, null);
                            description.setComponentName(component.clone(), 0L);
                            description.setIntent(Intent.makeMainActivity(component), 0L);
                            // Recorded so that a later item of the same package cannot be pointed
                            // at the same activity during this load.
                            updatedComponentNames.add(component);
                            return component;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                Logger.logDebug(TAG, "updateDatabaseToNewClassName package is not in PM");
            }
            return null;
        }

        /**
         * load the screen info from database
         * @param context context used to query the screens
         * @return the screen list got from database
         */
        private ArrayList<ScreenInfo> getDBScreenList(Context context) {
            // Every guard below returns this empty list, and so does a failed query, so callers
            // never receive null.
            ArrayList<ScreenInfo> screenInfos = new ArrayList<>();

            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            if (Looper.myLooper() != DataThread.getInstance().getLooper()) {
                if (Logger.logEnabled) {
                    Logger.logError(TAG, " getDBScreenList,but is not in the DataWorkerThread,so return a null list.");
                }
                return screenInfos;
            }
            if (context == null) {
                if (Logger.logEnabled) {
                    Logger.logError(TAG, " getDBScreenList,but context is null,so return a null list.");
                }
                return screenInfos;
            }
            if (!environmentManager.isInitialized()) {
                if (Logger.logEnabled) {
                    Logger.logWarn(TAG, " getDBScreenList,but environment is not init,so return a null list.");
                }
                return screenInfos;
            }
            Uri screenUri = environmentManager.getScreensUri();
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            String style = String.valueOf(environmentManager.getLauncherStyle());
            Cursor c = null;
            try {
                // Only screens of the current launcher style are read, ordered by screenRank, so
                // mScreens keeps rank order for placement and binding.
                c = cr.query(screenUri, null, "style=?", new String[]{style},
                        "screenRank");
                while (c != null && c.moveToNext()) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(c, values);
                    ScreenInfo screenInfo = new ScreenInfo();
                    screenInfo.fromContentValues(context, values);
                    screenInfos.add(screenInfo);
                }
            } catch (Exception e) {
                // Any exception ends the read; screens already converted are still returned.
                Logger.logError(TAG, " getDBScreenList,there has an Exception:" + e);
            } finally {
                LauncherUtils.closeQuietly(c);
            }
            return screenInfos;
        }

        /**
         * Removes all the given rows in one delete with an IN clause on _id; a null or empty list
         * issues no delete.
         */
        private void deleteItems(ContentResolver contentResolver, ArrayList<Long> deleteItems) {
            if(contentResolver == null) {
                return;
            }
            Uri favoritesUri = LauncherEnvironmentManager.getInstance().getFavoritesUri();
            if (deleteItems!= null && deleteItems.size() > 0) {
                contentResolver.delete(favoritesUri, LauncherUtils.formatInClause("_id", deleteItems), null);
            }
        }

        /**
         * add activity into activity list
         * @param pm package manager
         * @param launchComponet component to be added
         */
        private void addActivityInfo(PackageManager pm, ComponentName launchComponet) {
            Intent tempIntent = new Intent("android.intent.action.MAIN", null);
            tempIntent.addCategory("android.intent.category.LAUNCHER");
            tempIntent.setComponent(launchComponet);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(tempIntent, 0);
            if (resolveInfos == null || resolveInfos.size() <= 0) {
                return;
            }
            for (ResolveInfo temp : resolveInfos) {
                if (LauncherComponents.isSpecialComponent(launchComponet)) {
                    // Don't show the special components.
                    continue;
                }
                mResolveInfos.put(launchComponet, temp);
            }
        }

        /**
         * Marks the cells of a desktop item as occupied.
         * Returns false if the item lies on an unknown screen, out of bounds or on occupied cells.
         */
        private boolean placeItemInCell(IterableSparseArray<OccupancyGrid> occupancy,
                ItemInfo item, ArrayList<ScreenInfo> screens) {

            if (occupancy == null || item == null || screens == null) return false;

            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            ItemLocation location = item.getLocation();
            final long screenId = location.getScreen();
            final long container = location.getContainer();
            // Only items in container -100 are checked against screens and cells; any other
            // container returns true without touching a grid.
            if (container == -100L) {
                boolean findscreen = false;
                // The item's screen id must match one of the loaded screens; if the screen query
                // returned nothing, every item in container -100 is rejected here.
                for (ScreenInfo screen : screens) {
                    if (screen.getScreenId() == screenId) {
                        findscreen = true;
                    }
                }
                if (!findscreen) {
                    return false;
                }
                final int xCount = environmentManager.getCellCountX();
                final int yCount = environmentManager.getCellCountY();

                final int cellX = location.getCellX();
                final int cellY = location.getCellY();
                final int spanX = location.getSpanX();
                final int spanY = location.getSpanY();

                // Each item must fit entirely inside the layout. Example with 4 columns: cellX 3
                // with spanX 2 gives 5 > 4 and is rejected, while cellX 2 with spanX 2 gives 4 and
                // fits.
                if (container == -100L &&
                        (cellX < 0 || cellY < 0
                        || cellX + spanX > xCount || cellY + spanY > yCount)) {
                    Logger.logError(TAG, "Error loading shortcut " + item + " into cell (" + container + "-" + screenId + ":" + cellX + "," + cellY + ") out of screen bounds ( " + xCount + "x" + yCount + ")");
                    return false;
                }

                if (!occupancy.hasKey(screenId)) {
                    // the grid gets one extra cell in each dimension
                    int X_Count = xCount + 1;
                    int Y_Count = yCount + 1;
                    // One grid per screen id, created on the first item of that screen; a 4 by 5
                    // layout gets a 5 by 6 grid.
                    occupancy.put(screenId, new OccupancyGrid(X_Count, Y_Count));
                }

                OccupancyGrid grid = occupancy.get(screenId);
                // Cells are marked only when the whole span is free, so a rejected item leaves the
                // grid unchanged for the items after it.
                if (grid.isAreaFree(cellX, cellY, spanX, spanY)) {
                    grid.fillRect(cellX, cellY,
                            spanX, spanY, true);
                    return true;
                } else {
                    Logger.logError(TAG, "Error loading shortcut " + item
                            + " into cell (" + container + "-" + screenId
                            + ":" + cellX + "," + cellX + "," + spanX
                            + "," + spanY + ") already occupied");
                    return false;
                }
            }
            return true;
        }

        /**
         * Reads the desktop item rows of the current style and builds an ItemInfo for each known
         * item type; rows of unknown type and contacts found missing are deleted from the database
         * right here, before loadWorkspaceItems sees the list.
         */
        private ArrayList<ItemInfo> getDBItemList(Context context) {
            ArrayList<ItemInfo> itemInfos = new ArrayList<>();
            LauncherEnvironmentManager environmentManager = LauncherEnvironmentManager.getInstance();
            if (Looper.myLooper() != DataThread.getInstance().getLooper()) {
                if (Logger.logEnabled) {
                    Logger.logWarn(TAG, " getDBItemList,but is not in the DataWorkerThread,so return a null list.");
                }
                return itemInfos;
            }
            if (context == null) {
                if (Logger.logEnabled) {
                    Logger.logWarn(TAG, " getDBItemList,but context is null,so return a null list.");
                }
                return itemInfos;
            }
            if (!environmentManager.isInitialized()) {
                if (Logger.logEnabled) {
                    Logger.logWarn(TAG, " getDBItemList,but environment is not init,so return a null list.");
                }
                return itemInfos;
            }
            Uri favoritesUri = environmentManager.getFavoritesUri();
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            String style = String.valueOf(environmentManager.getLauncherStyle());
            Cursor c = null;
            ArrayList<Long> deleteItems = new ArrayList<>();
            try {
                // Rows come back ordered by the itemType column and loadWorkspaceItems keeps that
                // order, so when two items of different types claim the same cells, the one
                // earlier in this order keeps them.
                c = cr.query(favoritesUri, null, "style=?", new String[]{style},
                        "itemType");

                while (c != null && c.moveToNext()) {

                    ContentValues values = new ContentValues();
                    String title = c.getString(c.getColumnIndexOrThrow("title"));
                    Logger.logDebug(TAG, "title: " + title);

                    copyCursorToValues(c, values);
                    // itemType was copied as a string and is parsed back here; a row with no
                    // itemType leaves null, whose unboxing throws into the NullPointerException
                    // handler below.
                    int itemType = values.getAsInteger("itemType");
                    ItemInfo itemInfo = null;
                    boolean remove = false;
                    switch (itemType) {
                        case 30:
                            itemInfo = new AppItemInfo();
                            itemInfo.readFromValues(context, values);
                            break;
                        case 31:
                            itemInfo = new MagnifierItemInfo();
                            itemInfo.readFromValues(context, values);
                            break;
                        case 40:
                            // Contact items are built from the row's uri column before the common
                            // fields are read from the values.
                            String intent = values.getAsString("uri");
                            itemInfo = new ContactsItemInfo(intent);
                            itemInfo.readFromValues(context, values);
                            Logger.logDebug(TAG, "find contact: " + itemInfo);
                            long contactId = ((ContactsItemInfo) itemInfo).getContactId();
                            Logger.logDebug(TAG, "find contact: " + contactId);

                            // Seconds since boot; the contact refresh and the missing-contact
                            // check run only after 180 seconds of uptime and when READ_CONTACTS is
                            // granted, otherwise the item keeps its stored icon, title and state.
                            long sstartTime = SystemClock.elapsedRealtime() / 1000;
                            if (sstartTime > 180) {
                                //read contact permission is not approved, skip this part
                                if (PermissionHelper.hasPermission((Context) SimpleMainLauncher.getInstance(), "android.permission.READ_CONTACTS")) {
                                    // A contact that no longer exists has its row queued for
                                    // deletion and the item dropped; an existing one gets its
                                    // photo, name and photo flag refreshed from the contacts data.
                                    if (ContactsUtils.isContactMissing(contactId)) {
                                        Logger.logDebug(TAG, "has been deleted, need to remove from databases");
                                        remove = true;
                                        deleteItems.add(values.getAsLong("_id"));
                                    } else {
                                        itemInfo.getAttributes().setIcon(ContactsUtils.getContactPhoto(mContext, contactId));
                                        itemInfo.getAttributes().setTitle((CharSequence) ContactsUtils.getContactName(mContext, contactId));
                                        itemInfo.getAttributes().setSelected(ContactsUtils.hasContactPhoto(LauncherApplication.getInstance(), contactId));
                                    }
                                }
                            }
                            break;
                        case 50:
                            itemInfo = new WidgetItemInfo();
                            itemInfo.readFromValues(context, values);
                            break;
                        // Any other type is dropped and its row queued for deletion.
                        default:
                            Logger.logDebug(TAG, "find illegal item.");
                            deleteItems.add(values.getAsLong("_id"));
                            remove = true;
                            break;
                    }

                    if (itemInfo != null && !remove) {
                        itemInfos.add(itemInfo);
                    }
                }
                // All queued rows are removed in one delete after the loop, while the cursor is
                // still open.
                if (deleteItems.size() > 0) {
                    Logger.logDebug(TAG, "getDBItemList, delete illegal items: " + deleteItems);
                    cr.delete(favoritesUri, LauncherUtils.formatInClause("_id", deleteItems), null);
                }
            } catch (NullPointerException e) {
                Logger.logErrorWithError(TAG, " getDBItemList,there has an Exception:",e);
            } finally {
                LauncherUtils.closeQuietly(c);
            }
            return itemInfos;
        }

        /**
         * Synchronized on the task so it sees the flag set by cancel; the thrown
         * CancellationException unwinds to run, which closes the session.
         */
        private synchronized void checkStopped() {
            if (mStopped) {
                throw new CancellationException("Loader stopped");
            }
        }

        /**
         * load the screens and items, then bind the workspace
         *
         */
        private void loadWorkspace() {
            // Screens are loaded first because placeItemInCell checks every desktop item against
            // mScreens.
            loadScreens();
            checkStopped();
            loadWorkspaceItems();
            checkStopped();

            // bindWorkspace reads the model's item and screen collections, and runs after
            // loadWorkspaceItems has passed mScreens and mWorkspaceItems to the model through
            // bindItems.
            bindWorkspace();
        }

        private void loadScreens() {
            Logger.logDebug(TAG, "loadWorkspaceScreen... ");
            // Replaces the previous contents rather than appending, so a repeated load starts from
            // the database state.
            mScreens.clear();
            mScreens.addAll(getDBScreenList(mContext));
            Logger.logDebug(TAG, "mDBScreens size: " + mScreens.size());
        }

        /**
         * load all the installed applications
         */
        private void loadWorkspaceItems() {
            PackageManager manager = SystemServiceCache.getPackageManager2();
            final ContentResolver contentResolver = mContext.getApplicationContext().getContentResolver();

            final Intent mainIntent = new Intent("android.intent.action.MAIN", null);
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            final IterableSparseArray<OccupancyGrid> occupied = new IterableSparseArray<>();
            List<ResolveInfo> apps = null;
            final ArrayList<Long> deleteItems = new ArrayList<>();
            final ArrayList<ComponentName> updatedComponentNames = new ArrayList<>();
            // Reset on each run, so fallback mode applies only to the load in which the bulk query
            // failed.
            mQueryFallback = false;
            mResolveInfos.clear();
            mWorkspaceItems.clear();
            // Notification counts are read before any item so they can be applied as each app item
            // is placed.
            syncNotificationNum();
            try {
                // If the bulk query throws, fallback mode starts with an empty app list and each
                // saved component is later queried on its own through addActivityInfo.
                apps = manager.queryIntentActivities(mainIntent, 0);
            } catch (Exception e) {
                Logger.logWarn(TAG, "user probably installed too many apps, get installed apps by individual");
                mQueryFallback = true;
                apps = new ArrayList<ResolveInfo>();
            }
            // If the activity query returns nothing without throwing, the method returns before
            // reading the database, so no items are deleted and bindItems is not called.
            if (!mQueryFallback && (apps == null || apps.size() <= 0)) {
                return;
            }
            // The map is keyed by package and activity name, and special components are left out,
            // so saved items that point at them take the not-found path below.
            for (ResolveInfo info : apps) {
                ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                if (Logger.logEnabled) {
                    Logger.infoFlagged(TAG, "Application from PackageManager, packageName is " + info.activityInfo.packageName + ", component is: " + component.toString(), true);
                }
                if (LauncherComponents.isSpecialComponent(component)) {
                    // Don't show the special components.
                    continue;
                }
                mResolveInfos.put(component, info);
            }

            // The returned list is already free of unknown types and missing contacts, whose rows
            // getDBItemList has deleted.
            final ArrayList<ItemInfo> items = getDBItemList(mContext);

            for (ItemInfo item : items) {
                try {
                    final ItemAttributes itemAttributes = item.getAttributes();
                    final ItemLocation itemLocation = item.getLocation();
                    final int itemType = item.getItemType();
                    final long itemId = item.getId();
                    switch (itemType) {
                        case 30:
                            ComponentName componentName = itemAttributes.getComponentName();

                            // An app item without a component cannot be matched to any activity,
                            // so its row is queued for deletion.
                            if (componentName == null) {
                                deleteItems.add(itemId);
                                Logger.warnFlagged(TAG, "can not get component from intent description : " +
                                        itemAttributes.getTitle(), true);
                                break;
                            }
                            ResolveInfo info = mResolveInfos.get(componentName);
                            Logger.infoFlagged(TAG, "load db application: " + item, true);
                            // When the saved activity is not in the map, fallback mode queries it
                            // directly, and otherwise the item is moved to another unclaimed
                            // activity of the same package; if neither yields an entry, the row is
                            // deleted.
                            if (info == null) {
                                Logger.debugFlagged(TAG, "can not find the activity when load application from database + " + componentName.toString() +
                                        ". The activity maybe have not installed or initialized", true);
                                if (mQueryFallback) {
                                    addActivityInfo(manager, componentName);
                                } else {
                                    ComponentName newComponentName = updateComponentInDatabase(item, mResolveInfos, updatedComponentNames, contentResolver);
                                    if (newComponentName != null) {
                                        componentName = newComponentName;
                                    }
                                }
                                info = mResolveInfos.get(componentName);
                                if (info == null) {
                                    deleteItems.add(itemId);
                                    break;
                                }
                            }
                            // Removing the matched activity means a second saved item with the
                            // same component finds no entry: in normal mode it is moved to another
                            // activity of the package or deleted, while in fallback mode
                            // addActivityInfo adds the entry back, so the duplicate can stay.
                            mResolveInfos.remove(componentName);
                            // System apps are locked and all other apps unlocked, on every load.
                            boolean system = SimpleUtilities.isSystemApp(componentName.getPackageName());
                            itemAttributes.setLocked(system);
                            if(!placeItemInCell(occupied, item, mScreens)) {
                                Logger.infoFlagged(TAG, "container is set to undefine, screen is:" + itemLocation.getScreen() +  " cellX is: "
                                    + itemLocation.getCellX() + " cellY is: " + itemLocation.getCellY(), true);
                                deleteItems.add(itemId);
                            } else {
                                // Counts are matched by the flattened component string, the same
                                // form the intent column holds; apps without a positive count keep
                                // their current value.
                                if (mNotificationNums.containsKey(componentName.flattenToString())) {
                                    itemAttributes.setNotificationNum(mNotificationNums.get(componentName.flattenToString()), 0L);
                                }
                                mWorkspaceItems.add(item);
                            }
                            break;
                        // These items are never deleted: a failed placement only resets the
                        // location, and they are always locked.
                        case 31:
                            if(!placeItemInCell(occupied, item, mScreens)) {
                                Logger.infoFlagged(TAG, "function icon's location is occupied. " + item.toString(), true);
                                item.resetLocation(0L);
                            }
                            itemAttributes.setLocked(true);
                            mWorkspaceItems.add(item);
                            break;
                        // Contact items are unlocked when placed and deleted when their cells are
                        // invalid or taken.
                        case 40:
                            if(!placeItemInCell(occupied, item, mScreens)) {
                                Logger.infoFlagged(TAG, "container is set to undefine, screen is:" + itemLocation.getScreen() +  " cellX is: "
                                    + itemLocation.getCellX() + " cellY is: " + itemLocation.getCellY(), true);
                                deleteItems.add(itemId);
                            } else {
                                itemAttributes.setLocked(false);
                                mWorkspaceItems.add(item);
                            }
                            break;
                        // Like the items above they are kept with a reset location when placement
                        // fails, but their lock state is left as read from the database.
                        case 50:
                            if(!placeItemInCell(occupied, item, mScreens)) {
                                Logger.infoFlagged(TAG, "local widget icon's location is occupied. " + item.toString(), true);
                                item.resetLocation(0L);
                            }
                            mWorkspaceItems.add(item);
                            break;
                    }
                } catch (Exception e) {
                    Logger.warnWithErrorFlagged(TAG, "Desktop items loading interrupted:", e, true);
                }
            }
            // Rows queued across all item types are deleted in one statement, and only then are
            // the surviving screens and items handed to the model.
            deleteItems(contentResolver, deleteItems);
            bindItems();
        }

        /**
         * Dispatches the loaded workspace items and the pending items to the request chain.
         */
        private void bindWorkspace() {
            Logger.logDebug(TAG, "bind Workspace");
            SimpleLauncherModel mModel = SimpleLauncherModel.getInstance(mContext);
            ScreenRequest bindRequest = new ScreenRequest(3,
                    Request.Scope.WORKSPACE);
            VersionedList<ItemInfo> items = new VersionedList<ItemInfo>();
            VersionedSparseArray<ItemInfo> origin = mModel.getItemCollection();
            int size = origin.size();
            for ( int i = 0; i < size; i++) {
                // Copies the model's sparse array into a new list in index order, passing each
                // value to addIfVersion with version 0.
                items.addIfVersion(origin.valueAt(i), 0L);
            }
            bindRequest.setData(mModel.getScreenCollection(),
                    items);
            ResponsibilityChainManager.getInstance().dispatch(bindRequest);

            Logger.logDebug(TAG, "ocuppied size: " + mModel.getPendingItems().size());
            // The pending items are copied into their own list and sent as a second request with a
            // different code and no screen collection.
            VersionedList<ItemInfo> pending = new VersionedList<ItemInfo>(mModel.getPendingItems());

            ScreenRequest pendingRequest = new ScreenRequest(12,
                    Request.Scope.WORKSPACE);
            pendingRequest.setData(null, pending);
            ResponsibilityChainManager.getInstance().dispatch(pendingRequest);
        }

        /**
         * Loads the apps once the workspace has been loaded.
         */
        private void bindAll() {
            checkStopped();
            notifyWorkspaceLoaded();
            checkStopped();
            onLoadComplete();
        }

        private void notifyWorkspaceLoaded() {
            SimpleLauncherModel.getInstance(mContext).loadApps();
        }

        private void onLoadComplete() {
        }

        /**
         * Posts onStartupComplete to the main thread, then clears the shared collections on the
         * data thread, since the model has already received them through bindItems.
         */
        private void postToMainAndClear() {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    SimpleMainLauncher.getInstance().onStartupComplete();
                }
            };
            new Handler(mContext.getMainLooper()).post(r);

            //clear the data structures which will not be used anymore
            mResolveInfos.clear();
            mScreens.clear();
            mWorkspaceItems.clear();
        }

        /**
         * Hands the loaded screens and placed items to the model; it runs at the end of
         * loadWorkspaceItems, and the early return for an empty activity list skips it.
         */
        private void bindItems() {
            SimpleLauncherModel.getInstance(mContext).loadWorkspace(mScreens,
                    mWorkspaceItems);
        }

        /**
         * query the notification number from Launcher
         */
        private void syncNotificationNum() {
            final ContentResolver resolver = mContext.getContentResolver();
            Cursor launcherCursor = null;
            final String[] launcherItems = new String[]{"intent", "notificationNum"};
            final String[] selectArgs = {"0", LauncherUris.defaultCapacity + ""};
            final int maxTryTimes = 3;
            final int delay = 50; // ms
            try {
                Logger.logDebug(TAG, "start syncNotificationNumFromLauncher!");
                mNotificationNums.clear();
                for (int i = 0; i < maxTryTimes; i++) {
                    launcherCursor = resolver.query(LauncherUris.favoritesUri, launcherItems,
                            "notificationNum > ? AND itemType = ?", selectArgs, null);

                    if (launcherCursor != null) {
                        break;
                    } else {
                        // no cursor yet, wait and retry
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (launcherCursor != null && launcherCursor.getCount() > 0) {
                    Logger.logDebug(TAG, "syncNotificationNumFromLauncher launcherCursor count is " + launcherCursor.getCount());
                    while (launcherCursor.moveToNext()) {
                        String mIntent = launcherCursor.getString(0);
                        // The count is read as a long and narrowed to int; only positive values
                        // are kept, under the raw intent string.
                        int notificationNum = (int) launcherCursor.getLong(1);
                        if (notificationNum > 0) {
                            Logger.logDebug(TAG, "intent= " + mIntent + "  notificationNum= " + notificationNum);
                            mNotificationNums.put(mIntent, notificationNum);
                        }
                    }
                }
            } catch (SQLiteException e) {
                Logger.logError(TAG, "syncNotificationNumFromLauncher SQLiteException " + e.getMessage());
                // On any failure the map is emptied, so no partially read counts are applied to
                // items.
                mNotificationNums.clear();
            } catch (Exception e) {
                Logger.logError(TAG, "syncNotificationNumFromLauncher Exception " + e.getMessage());
                mNotificationNums.clear();
            } finally {
                LauncherUtils.closeQuietly(launcherCursor);
            }
        }

        /**
         * Sets the stop flag under the task's monitor, where checkStopped and the first check in
         * run read it.
         */
        public synchronized void cancel() {
            mStopped = true;
            this.notify();
        }

        /**
         * Returns at once if already cancelled; otherwise opening the session fails if the task
         * was replaced, and the steps run in order. try-with-resources closes the session on
         * success, on cancellation and on any other exception, which still propagates out of run.
         */
        @Override
        public void run() {
            synchronized (this) {
                // Skip fast if we are already stopped.
                if (mStopped) {
                    return;
                }
            }

            try (LoadSession session = newSession(this)) {
                loadWorkspace();
                bindAll();
                postToMainAndClear();
                session.finish();
            } catch (CancellationException c) {
                Logger.logDebugWithError(TAG, "Loader cancelled", c);
                // A CancellationException from opening the session or from any checkStopped call
                // ends only this load.
            }
        }
    }
}
