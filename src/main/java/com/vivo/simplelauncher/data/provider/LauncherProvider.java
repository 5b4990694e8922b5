/*
 * Stores the launcher's workspace layout in two SQLite tables, one for items and one for screens,
 * and serves them through the standard content provider operations plus a call() entry point for
 * id generation and resets. The nested DatabaseHelper opens and versions the database, creates the
 * tables, and seeds default items and screens from the device profile. It also keeps in-memory
 * maximum item and screen ids. Every insert routed through insertWithIdCheck raises those
 * counters, so ids handed out by generateNewItemId and generateNewScreenId stay above stored ones,
 * but the counters must be loaded first, through the "environment_end_init" call or by seeding, or
 * generation throws. Write operations reject callers from other processes, and call() rejects
 * callers with a different uid.
 */
package com.vivo.simplelauncher.data.provider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.data.icon.WalContextWrapper;
import com.vivo.simplelauncher.defaults.DefaultWorkspaceManager;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.defaults.LauncherItemInfo;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.LauncherDbContract;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LauncherProvider extends ContentProvider {
    public static final String AUTHORITY = "com.vivo.simplelauncher.settings".intern();

    /**
     * Created in onCreate; every provider method below assumes onCreate has already run.
     */
    protected DatabaseHelper dbHelper;

    /**
     * Reads SQL MAX(_id). An empty table yields NULL, which Cursor.getLong reads as 0, so an empty
     * table returns 0. The exception fires only when no row comes back or the maximum stored id is
     * exactly -1.
     */
    static long queryMaxId(SQLiteDatabase db, String tableName) {
        long id = -1;
        Cursor c = db.rawQuery("SELECT MAX(_id) FROM " + tableName, null);
        if (c != null && c.moveToNext()) {
            id = c.getLong(0);
        }
        if (c != null) {
            c.close();
        }

        if (id == -1) {
            throw new RuntimeException("Error: could not query max id in "
                    + tableName);
        }

        return id;
    }

    /**
     * Requires non-null values that carry an explicit _id. checkId raises the matching in-memory
     * counter before the insert runs, so the counter advances even if the insert then fails.
     * Returns the row id from SQLiteDatabase.insert, or -1 on failure.
     */
    static long insertWithIdCheck(DatabaseHelper dbHelper, SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        if (values == null) {
            throw new RuntimeException("Error: attempting to insert null values");
        }
        if (!values.containsKey("_id")) {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        dbHelper.checkId(table, values);
        return db.insert(table, nullColumnHack, values);
    }

    /**
     * Drops and recreates both tables under the provider's lock; the helper's in-memory id
     * counters are left as they were.
     */
    private synchronized void createEmptyDb() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        dbHelper.recreateDatabase(db);
    }

    /**
     * Stamps the caller's ContentValues in place with the current wall-clock time in milliseconds.
     */
    static void setModifiedTime(ContentValues values) {
        values.put("modified", System.currentTimeMillis());
    }

    /**
     * Notifies when the "notify" query parameter is absent or exactly "true"; any other value,
     * such as "false", suppresses it. Cursors returned by query register for the request URI, so
     * they receive this change.
     */
    private void notifyUriChanged(Uri uri) {
        final String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            ContentResolver cr = getContext().getContentResolver();
            cr.notifyChange(uri, null);
        }
    }

    /**
     * Wipes both tables and then seeds them from the device profile. The count returned by
     * loadFavorites is discarded, so an uninitialised profile silently leaves the tables empty.
     */
    private synchronized void loadDefaultFavorites() {
        createEmptyDb();
        dbHelper.loadFavorites(dbHelper.getWritableDatabase());
    }

    /**
     * Owns the database file, the table schema and the in-memory id counters that the provider's
     * inserts and call() methods share.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context context;
        /**
         * Both counters are -1 until loaded. While a counter is negative, the matching generate
         * method throws.
         */
        private long maxItemId = -1;
        private long maxScreenId = -1;

        /**
         * After the database opens, tableExists confirms both tables. If either is missing, both
         * create calls run with clearAndLoad set to true.
         */
        DatabaseHelper(Context context) {
            this(context, null, "simplelauncher.db");
            if (!tableExists("simple_favorites") || !tableExists("simple_screens")) {
                Logger.logDebug("SimpleLauncher.LauncherProvider", "Tables are missing after onCreate has been called. Trying to recreate");
                createFavoritesTable(getWritableDatabase(), true);
                createScreensTable(getWritableDatabase(), true);
            }
        }

        public DatabaseHelper(Context context, Handler handler, String databaseName) {
            // Opens the database through WalContextWrapper at schema version 28, so older files go
            // through onUpgrade and newer ones through onDowngrade.
            super(new WalContextWrapper(context), databaseName, null, 28);
            this.context = context;
        }
        protected void initIdCounters() {
            // Reached through the "environment_end_init" call once the launcher environment is
            // ready.
            ensureIdCounters();
        }

        /**
         * Drops the favorites and screens tables and creates them again.
         */
        public void recreateDatabase(SQLiteDatabase db) {
            // Uses IF EXISTS so it also works on a database where either table was never created.
            db.execSQL("DROP TABLE IF EXISTS simple_favorites");
            db.execSQL("DROP TABLE IF EXISTS simple_screens");
            onCreate(db);
        }

        public void checkId(String table, ContentValues values) {
            // While the environment is uninitialised, inserts do not touch the counters at all.
            if (!LauncherEnvironmentManager.getInstance().isInitialized()) {
                if (Logger.logEnabled) {
                    Logger.logWarn("SimpleLauncher.LauncherProvider",
                            "checkId failed LauncherEnvironment not init.");
                }
                return ;
            }

            // Safe to unbox because insertWithIdCheck has already required an _id key.
            long id = values.getAsLong("_id");
            // The screen counter changes only when the table name is a suffix of "simple_screens";
            // every other table raises the item counter. For example, table "simple_screens", _id
            // 4 and maxScreenId 2 give 4; a lower _id leaves the counter unchanged.
            if ("simple_screens".endsWith(table)) {
                maxScreenId = Math.max(id, maxScreenId);
            } else {
                maxItemId = Math.max(id, maxItemId);
            }
        }

        public boolean isTableEmpty(SQLiteDatabase db, String tableName) {
            // Counts by fetching every row; a null cursor is treated as empty, so the method
            // returns true.
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            int count = (cursor != null) ? cursor.getCount() : 0;
            if (cursor != null) {
                cursor.close();
            }
            return count < 1;
        }
        /**
         * Reads the max item and screen ids from the database if they are not yet set.
         */
        protected void ensureIdCounters() {
            // Only counters still at -1 are loaded, so a counter already advanced in memory is
            // never moved back. If the environment is not initialised, the init methods return -1
            // and the counter stays unloaded.
            if (maxItemId == -1) {
                maxItemId = initMaxItemId(getWritableDatabase());
            }
            if (maxScreenId == -1) {
                maxScreenId = initMaxScreenId(getWritableDatabase());
            }
        }

        private boolean tableExists(String tableName) {
            // Checks sqlite_master directly. Calling getReadableDatabase here also opens the file,
            // which can itself trigger onCreate or onUpgrade.
            Cursor c = getReadableDatabase().query(true, "sqlite_master",
                    new String[] { "tbl_name" }, "tbl_name = ?",
                    new String[] { tableName }, null, null, null, null, null);
            try {
                return c.getCount() > 0;
            } finally {
                c.close();
            }
        }

        public long getDefaultLayoutId() {
            // The current user's serial number is used as the layout id passed to table creation.
            return UserCache.getInstance(context).getSerialNumber(UserHandleCompat.myUser());
        }

        public long generateNewItemId() {
            // Pre-increments, so with maxItemId at 5 this returns 6 and leaves 6 stored. Nothing
            // here is synchronized; concurrent callers rely on whoever calls them.
            if (maxItemId < 0) {
                throw new RuntimeException("Error: max item id was not initialized");
            }
            maxItemId += 1;
            return maxItemId;
        }

        public long generateNewScreenId() {
            if (maxScreenId < 0) {
                throw new RuntimeException("Error: max screen id was not initialized");
            }
            maxScreenId += 1;
            return maxScreenId;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh database gets both tables with clearAndLoad false; no default items are
            // seeded here.
            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncher.LauncherProvider", "creating new launcher database");
            }
            createFavoritesTable(db, false);
            createScreensTable(db, false);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.logWarn("SimpleLauncher.LauncherProvider",
                    "Database version downgrade from: " + oldVersion + " to " + newVersion + ". Wiping databse.");
            // Any downgrade discards all stored items and screens.
            recreateDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Logger.logEnabled) {
                Logger.logDebug("SimpleLauncher.LauncherProvider", "onUpgrade triggered: " + oldVersion);
            }
            Logger.logDebug("SimpleLauncher.LauncherProvider", "oldVersion: " + oldVersion + ", newVersion: " + newVersion);
            // Any database older than version 28 receives one extra item row with function type
            // 31, the same type addFunctionItem uses, placed in container -100 with screen and
            // cells set to -1.
            if (oldVersion < 28) {
                // The logged max-id query throws if it gets no result row, which aborts the
                // upgrade.
                Logger.logDebug("SimpleLauncher.LauncherProvider", "id: "+ LauncherProvider.queryMaxId(db, "simple_favorites"));
                ContentValues cv = new ContentValues();
                cv.put("uri", "com.vivo.simplelauncher.magnifier");
                cv.put("itemType", 31);
                cv.put("container", -100);
                cv.put("screen", -1);
                cv.put("cellX", -1);
                cv.put("cellY", -1);
                cv.put("spanX", 1);
                cv.put("spanY", 1);
                // The row carries no _id, so SQLite assigns one and the in-memory counters are not
                // consulted.
                long result = db.insert("simple_favorites", null, cv);
                Logger.logDebug("SimpleLauncher.LauncherProvider", "result: " + result);
            }
        }

        private void createFavoritesTable(SQLiteDatabase db, boolean clearAndLoad) {
            LauncherDbContract.FavoritesTable.createFavoritesTable(db,
                    getDefaultLayoutId(), clearAndLoad, "simple_favorites");
        }

        private void createScreensTable(SQLiteDatabase db, boolean clearAndLoad) {
            LauncherDbContract.FavoritesTable.createWorkspaceScreensTable(db,
                    getDefaultLayoutId(), clearAndLoad, "simple_screens");
        }

        /**
         * Returns false without inserting when the table name is blank. Otherwise the shared
         * values object is cleared and refilled, and true is returned whatever the insert result.
         */
        private boolean addScreen(SQLiteDatabase db, ContentValues values, int screenId, int rank, int dbStyle, String tableName) {
            Logger.logDebug("SimpleLauncher.LauncherProvider", "addScreen:screen=" + screenId + " rank is " + rank + " tableName:" + tableName);
            if (SimpleUtilities.isBlank(tableName)) {
                return false;
            }
            values.clear();
            values.put("_id", Integer.valueOf(screenId));
            values.put("screenRank", Integer.valueOf(rank));
            values.put("screenRank", Integer.valueOf(rank));
            values.put("style", Integer.valueOf(dbStyle));
            insertWithIdCheck(this, db, tableName, null, values);
            return true;
        }

        private boolean containsActivity(LauncherItemInfo itemInfo, List<ResolveInfo> activities) {
            // In safe mode every item counts as present, even when the activity list is null or
            // empty.
            if (SystemServiceCache.getPackageManager2().isSafeMode()) {
                return true;
            }
            if (activities == null || activities.isEmpty()) {
                return false;
            }
            boolean contain = false;
            for (int i = 0; i < activities.size(); i++) {
                ResolveInfo specData = activities.get(i);
                if (specData == null) {
                    continue;
                }
                ActivityInfo ai = specData.activityInfo;
                if (ai == null) {
                    continue;
                }

                // A match needs both the package name and the class name to be equal; the first
                // match ends the scan.
                if (ai.packageName.equals(itemInfo.getPkgName())
                        && ai.name.equals(itemInfo.getClassName())) {
                    contain = true;
                    break;
                }
            }
            return contain;
        }

        /**
         * Returns the number of items added, or -1 when the device profile is not initialised or
         * any exception escapes. Screens are inserted first, then items, into tables the caller
         * has already emptied.
         */
        private int loadFavorites(SQLiteDatabase db) {
            LauncherEnvironmentManager lem = LauncherEnvironmentManager.getInstance();
            DefaultWorkspaceManager deviceProfile = LauncherEnvironmentManager.getInstance().getDeviceProfile();

            if (!deviceProfile.isInitialized()) {
                return -1;
            }

            // Resets the counters for a fresh seed, so the first generated item id here is 6.
            maxItemId = 5;
            maxScreenId = 0;
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                ContentValues values = new ContentValues();
                PackageManager packageManager = SystemServiceCache
                        .getPackageManager2();

                if (Logger.logEnabled) {
                    Logger.logDebug("SimpleLauncher.LauncherProvider", "step1: init screen.");
                }

                // If the query fails, activities stays null. Outside safe mode, containsActivity
                // then rejects every "favorite" item.
                List<ResolveInfo> activities = null;
                try {
                    activities = packageManager.queryIntentActivities(intent, 0);
                } catch (Exception ex) {
                    Logger.logErrorWithError("SimpleLauncher.LauncherProvider", "user may install too many apps", ex);
                }
                int dbStyle = lem.getLauncherStyle();
                // Each entry maps a screen id to its rank. maxScreenId ends at the largest key, so
                // keys 1 and 3 leave it at 3; checkId raises it the same way when the environment
                // is initialised.
                Iterator<Map.Entry<Integer, Integer>> screensIter = deviceProfile.getScreenFavorites().entrySet().iterator();
                Map.Entry<Integer, Integer> screenEntry = null;
                while (screensIter.hasNext()) {
                    screenEntry = screensIter.next();
                    Integer screenId = screenEntry.getKey();
                    Integer rank = screenEntry.getValue();
                    addScreen(db, values, screenId, rank, dbStyle, "simple_screens");
                    maxScreenId = screenId > maxScreenId ? screenId : maxScreenId;
                }

                if (Logger.logEnabled) {
                    Logger.logDebug("SimpleLauncher.LauncherProvider", "step2: init workspace.");
                }
                // The loop prefills position columns into the shared values, and the add method
                // chosen by iconUri fills in the rest. An unrecognised iconUri inserts nothing and
                // is not counted.
                ArrayList itemList = deviceProfile.getItems();
                int totalAdd = 0;
                for (int i = 0; i < itemList.size(); i++) {
                    LauncherItemInfo launcherItemInfo = (LauncherItemInfo)itemList.get(i);
                    values.clear();
                    values.put("container", launcherItemInfo.getContainer());
                    values.put("screen", launcherItemInfo.getScreen());
                    values.put("cellX", launcherItemInfo.getCellX());
                    values.put("cellY", launcherItemInfo.getCellY());
                    boolean isAdded = false;
                    String iconUri = launcherItemInfo.getIconUri();
                    if ("favorite".equals(iconUri)) {
                        // Skips app shortcuts whose activity is not among the launcher activities
                        // found above.
                        if (!containsActivity(launcherItemInfo, activities)) {
                            continue;
                        }
                        long result = addAppShortcut(db, values, launcherItemInfo, packageManager, intent, dbStyle, "simple_favorites");
                        isAdded = result >= 0;
                    } else if ("function".equals(iconUri)) {
                        long result = addFunctionItem(db, values, launcherItemInfo, dbStyle, "simple_favorites");
                        isAdded = result >= 0;
                    } else if ("localwidget".equals(iconUri)) {
                        long result = addLocalWidget(db, values, launcherItemInfo, dbStyle, "simple_favorites");
                        isAdded = result >= 0;
                    }
                    Logger.logDebug("SimpleLauncher.LauncherProvider", "favorite: " + launcherItemInfo + " add " + isAdded);
                    if (isAdded) {
                        totalAdd++;
                    }
                }

                if (Logger.logEnabled) {
                    Logger.logDebug("SimpleLauncher.LauncherProvider", "init workspace end total add Items:" + totalAdd);
                }
                return totalAdd;
            } catch (Exception e) {
                if (Logger.logEnabled) {
                    Logger.logErrorWithError("SimpleLauncher.LauncherProvider", "Got exception parsing favorites.", e);
                }
            }
            return -1;
        }

        private long initMaxItemId(SQLiteDatabase db) {

            // Returns -1 rather than querying, which keeps the counter marked as unloaded so a
            // later ensureIdCounters call can retry.
            if (!LauncherEnvironmentManager.getInstance().isInitialized()) {
                if (Logger.logEnabled) {
                    Logger.logWarn("SimpleLauncher.LauncherProvider",
                            "initializeMaxItemId failed LauncherEnvironment not init.");
                }
                return -1;
            }
            return queryMaxId(db, "simple_favorites");
        }

        private long initMaxScreenId(SQLiteDatabase db) {

            if (!LauncherEnvironmentManager.getInstance().isInitialized()) {
                if (Logger.logEnabled) {
                    Logger.logWarn("SimpleLauncher.LauncherProvider",
                            "initializeMaxScreenId failed LauncherEnvironment not init.");
                }
                return -1;
            }
            return queryMaxId(db, "simple_screens");
        }

        /**
         * Resolves a title, then either inserts a new row or updates an existing one. Returns the
         * row's id, or -1 when the activity cannot be found outside safe mode or the insert fails.
         */
        private long addAppShortcut(SQLiteDatabase db, ContentValues values,
                                    LauncherItemInfo itemInfo, PackageManager packageManager,
                                    Intent intent, int dbStyle, String tableName) {
            long id = -1;
            String title;
            String pkgName = itemInfo.getPkgName();
            String className = itemInfo.getClassName();
            long itemType = itemInfo.getItemType();
            ComponentName cn = new ComponentName(pkgName, className);
            try {
                // Takes the title from the activity label. On failure it retries under the
                // canonical package name, then falls back to a resource string for system
                // components.
                title = packageManager.getActivityInfo(cn, 0).loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException nnf) {
                // Retry with the canonical package name
                try {
                    String[] packages = packageManager.currentToCanonicalPackageNames(
                            new String[] { pkgName });
                    cn = new ComponentName(packages[0], className);
                    title = packageManager.getActivityInfo(cn, 0).loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    if (LauncherComponents.isSystemComponent(cn)) {
                        title = context.getResources().getString(R.string.stk_default_title);
                    } else {
                        Logger.logWarnWithError("SimpleLauncher.LauncherProvider",
                                "Unable to add favorite: " + pkgName + "/" + className, e);
                        if (!SystemServiceCache.getPackageManager2().isSafeMode()) {
                            // Outside safe mode an unresolvable non-system activity is dropped. In
                            // safe mode it is kept with a null title.
                            return id;
                        }
                        title = null;
                    }
                }
            }
            // Mutates the shared intent passed in by loadFavorites. The row stores only the
            // flattened component string, not this intent.
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            values.put("intent", cn.flattenToString());
            values.put("title", title);
            values.put("itemType", itemType);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("container", itemInfo.getContainer());
            values.put("style", dbStyle);
            Cursor c = null;
            try {
                // An existing row is found by both the flattened component and the item type.
                c = db.query(tableName, null, "intent=? AND itemType=?",
                        new String[] { cn.flattenToString(), String.valueOf(itemType) }, null, null, null);

                if (c == null || c.getCount() == 0) {
                    id = generateNewItemId();
                    values.put("_id", id);
                    long result = insertWithIdCheck(this, db, tableName, null, values);
                    // A failed insert reports -1, but the counter has already advanced, so the
                    // generated id goes unused.
                    id = result < 0 ? -1 : id;
                } else {
                    c.moveToFirst();
                    // Keeps the existing row's id; the update then rewrites every row with the
                    // same intent, whatever its item type.
                    id = c.getLong(c.getColumnIndexOrThrow("_id"));
                    // Already in the table: update the existing row
                    int result = db.update(tableName, values, "intent=?",
                            new String[] { cn.flattenToString() });
                    Logger.logInfo("SimpleLauncher.LauncherProvider",
                            "load favorite application " + cn.flattenToShortString()
                                    + ", it is already in database, so do update; Result is " + result
                                    + " id is " + id);
                }
            } catch (Exception e) {
                Logger.logDebugWithError("SimpleLauncher.LauncherProvider", "addAppShortcut e : ", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return id;
        }

        /**
         * Inserts a local widget row with type 50 and the spans taken from the item; returns the
         * new id, or -1 if the insert fails.
         */
        private long addLocalWidget(SQLiteDatabase db, ContentValues values,
                LauncherItemInfo itemInfo, int dbStyle, String tableName) {
            long id = generateNewItemId();
            values.put("_id", id);
            values.put("itemType", 50L);
            values.put("uri", itemInfo.getIntentUri());
            values.put("spanX", itemInfo.getSpanX());
            values.put("spanY", itemInfo.getSpanY());
            values.put("style", dbStyle);
            long result = insertWithIdCheck(this, db, tableName, null, values);
            return result < 0 ? -1 : id;
        }

        /**
         * Inserts a function item row with type 31, its uri, title and spans; returns the new id,
         * or -1 if the insert fails.
         */
        private long addFunctionItem(SQLiteDatabase db, ContentValues values,
                                         LauncherItemInfo itemInfo, int dbStyle, String tableName) {
            long id = generateNewItemId();
            values.put("_id", id);
            values.put("itemType", 31L);
            values.put("uri", itemInfo.getIntentUri());
            values.put("title", itemInfo.getTitle());
            values.put("spanX", itemInfo.getSpanX());
            values.put("spanY", itemInfo.getSpanY());
            values.put("style", dbStyle);

            long result = insertWithIdCheck(this, db, tableName, null, values);
            return result < 0 ? -1 : id;
        }
    }

    /**
     * Turns a content URI into a table name and an optional row filter.
     */
    static class UriInfo {
        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        UriInfo(Uri uri) {
            // Accepts only a single table segment and carries no filter; insert and bulkInsert use
            // this form.
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            table = uri.getPathSegments().get(0);
            selection = null;
            selectionArgs = null;
        }

        UriInfo(Uri uri, String selection, String[] selectionArgs) {
            // One segment passes the caller's selection through. Two segments turn the trailing id
            // into the filter, so ".../simple_favorites/7" gives table simple_favorites with
            // selection "_id=7". A non-empty caller selection is rejected in that case.
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) {
                if (!TextUtils.isEmpty(selection)) {
                    throw new UnsupportedOperationException(
                            "WHERE clause not supported: " + uri);
                }
                table = uri.getPathSegments().get(0);
                long rowId;
                // ContentUris.parseId reads the last segment; a non-numeric segment raises
                // NumberFormatException.
                rowId = ContentUris.parseId(uri);
                this.selection = "_id=" + rowId;
                this.selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }

    @Override
    public boolean onCreate() {
        if (Logger.logEnabled) {
            Logger.logDebug("SimpleLauncher.LauncherProvider", "Launcher process started");
        }

        // Building the helper opens the database and may create or upgrade tables before any
        // request is served.
        dbHelper = new DatabaseHelper(getContext());

        // Registers this instance with the environment manager.
        LauncherEnvironmentManager.setLauncherProvider(this);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        // Only the two launcher tables may be read. Unlike the write methods, reads carry no
        // caller-process check.
        if (!isProviderTable(uriInfo.table)) {
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(uriInfo.table);
        // Strict mode makes the builder reject projections and selections that would reach outside
        // the set table.
        qb.setStrict(true);

        final Cursor result = qb.query(dbHelper.getWritableDatabase(), projection,
                uriInfo.selection, uriInfo.selectionArgs, null, null, sortOrder);
        // Ties the cursor to the request URI so notifyUriChanged reaches observers of it.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    private static boolean isProviderTable(String table) {
        return "simple_favorites".equals(table) || "simple_screens".equals(table);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Calls from other processes are refused with -1 instead of an exception.
        if (Binder.getCallingPid() != Process.myPid()) {
            return -1;
        }
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        // The modification time is written into the caller's values, so every updated row gets the
        // same timestamp.
        setModifiedTime(values);

        int count = dbHelper.getWritableDatabase().update(
                uriInfo.table, values, uriInfo.selection, uriInfo.selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (Binder.getCallingPid() != Process.myPid()) {
            return -1;
        }
        UriInfo uriInfo = new UriInfo(uri);

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows go in one transaction. An early return of 0 skips setTransactionSuccessful, so
        // endTransaction rolls back every earlier row, although counters raised by checkId stay
        // raised.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                setModifiedTime(value);
                long id = insertWithIdCheck(dbHelper, db, uriInfo.table, null, value);
                if (id < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs only after a full commit, because the failure path returned from inside the try
        // block.
        notifyUriChanged(uri);
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (Binder.getCallingPid() != Process.myPid()) {
            return null;
        }
        UriInfo uriInfo = new UriInfo(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        setModifiedTime(values);
        // The inserted row's id is appended to the URI, and observers are notified on that item
        // URI.
        long rowId = insertWithIdCheck(dbHelper, db, uriInfo.table, null, values);

        if (rowId < 0) {
            return null;
        }

        uri = ContentUris.withAppendedId(uri, rowId);
        notifyUriChanged(uri);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (Binder.getCallingPid() != Process.myPid()) {
            return -1;
        }
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);

        // Observers are notified only when at least one row was removed.
        int count = dbHelper.getWritableDatabase().delete(uriInfo.table, uriInfo.selection, uriInfo.selectionArgs);
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // A two-segment URI produces an "_id=" filter and so reports an item type; a single table
        // segment reports a directory type.
        UriInfo uriInfo = new UriInfo(uri, null, null);
        return TextUtils.isEmpty(uriInfo.selection) ?
                "vnd.android.cursor.dir/" + uriInfo.table : "vnd.android.cursor.item/"
                + uriInfo.table;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        if (Binder.getCallingPid() != Process.myPid()) {
            // Only calls from this process may modify the provider
            return null;
        }
        final SQLiteDatabase db = dbHelper. getWritableDatabase();
        // The default applyBatch routes each operation to this provider's methods on the same
        // database, so they run inside this transaction. Any exception skips
        // setTransactionSuccessful and rolls the whole batch back.
        db.beginTransaction();
        try {
            ContentProviderResult[] result = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only callers running under the same uid may use these methods; anyone else gets null.
        if (Binder.getCallingUid() != Process.myUid()) {
            return null;
        }

        Logger.logDebug("SimpleLauncher.LauncherProvider", "provider call method:" + method);

        switch (method) {
            // The generate methods throw if their counter was never loaded through
            // "environment_end_init" or seeding.
            case "generate_new_item_id": {
                Bundle result = new Bundle();
                result.putLong("value", dbHelper.generateNewItemId());
                return result;
            }
            case "generate_new_screen_id": {
                Bundle result = new Bundle();
                result.putLong("value", dbHelper.generateNewScreenId());
                return result;
            }
            case "create_empty_db": {
                createEmptyDb();
                return null;
            }
            case "load_default_favorites": {
                loadDefaultFavorites();
                return null;
            }
            case "delete_db": {
                // Performs the same drop-and-recreate as create_empty_db, but directly on the
                // helper without taking the provider lock.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                dbHelper.recreateDatabase(db);
                return null;
            }
            case "environment_end_init": {
                dbHelper.initIdCounters();
                return null;
            }
            case "check_favorite_table_empty": {
                Bundle bundle = new Bundle();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                bundle.putBoolean("value",
                        dbHelper.isTableEmpty(db, "simple_favorites"));
                return bundle;
            }
        }
        // Unrecognised method names also return null.
        return null;
    }
}
