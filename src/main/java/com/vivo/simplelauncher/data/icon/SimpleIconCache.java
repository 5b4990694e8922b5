/*
 * Process-wide icon cache that keeps rendered app icons in memory and mirrors them to the icons
 * table, and building it starts a background load of every stored row into the memory map. A
 * lookup builds a fresh IconEntry from the current app version, theme version, a cached system
 * property and density, and reuses the cached drawable only if the stored entry equals it.
 * Otherwise it renders a new rounded icon, stores it in memory at once and writes it to the
 * database on the HeavyWorker thread. The memory map is shared between that worker and callers, so
 * every access locks it.
 */
package com.vivo.simplelauncher.data.icon;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.changed.app.loader.AppActivityLoader;
import com.vivo.simplelauncher.changed.app.loader.ActivityInfoWrapper;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.user.UserHandleCompat;
import com.vivo.simplelauncher.util.ComponentUserKey;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.graphics.IconProcessUtil;
import com.vivo.simplelauncher.util.theme.ThemeConfig;

import java.util.HashMap;

public class SimpleIconCache {

    private static volatile SimpleIconCache instance;

    /**
     * Keyed by component plus user, matching the table's primary key.
     */
    private final HashMap<ComponentUserKey, IconEntry> memoryCache = new HashMap<>();

    private Context context;

    private IconCacheDatabase iconDatabase;

    private PackageManager packageManager;

    private UserCache profileManager;


    private SimpleIconCache() {
        context = LauncherApplication.getContext();
        iconDatabase = new IconCacheDatabase(context);
        packageManager = SystemServiceCache.getPackageManager();
        profileManager = UserCache.getInstance(LauncherApplication.getContext());

        // Loads the database off the calling thread, so lookups made before the load finishes miss
        // and render icons themselves.
        HeavyWorker.post(new Runnable() {
            @Override
            public void run() {
                Cursor result = null;
                try {
                    result = iconDatabase.query(null, null, null);
                    // An empty table or a null cursor ends the load early; the finally block still
                    // closes the cursor.
                    if (result == null || result.getCount() <= 0) {
                        return;
                    }
                    int compIndex = result.getColumnIndexOrThrow("compoment");
                    int profileIdIndex = result.getColumnIndexOrThrow("profileId");
                    int appVersionIndex = result.getColumnIndexOrThrow("appVersion");
                    int systemVersionIndex = result.getColumnIndexOrThrow("systemVersion");
                    int themeIdIndex = result.getColumnIndexOrThrow("themeId");
                    int densityIndex = result.getColumnIndexOrThrow("density");
                    int iconIndex = result.getColumnIndexOrThrow("icon");

                    while (result.moveToNext()) {
                        final String componentName = result.getString(compIndex);
                        ComponentName component = ComponentName.unflattenFromString(componentName);

                        long profileId = result.getLong(profileIdIndex);
                        // Rows store the profile serial number, which is mapped back to a user
                        // handle here.
                        UserHandleCompat user = profileManager.getUser(profileId);

                        int appVersion = result.getInt(appVersionIndex);
                        long themeId = result.getLong(themeIdIndex);
                        String systemVersion = result.getString(systemVersionIndex);
                        String density = result.getString(densityIndex);

                        byte[] data = result.getBlob(iconIndex);
                        Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);

                        // Rows whose bytes do not decode to a bitmap are logged and left out of
                        // memory, so that component's icon is rendered again on its next lookup.
                        if (icon == null) {
                            Logger.logError("Launcher.SimpleIconCache", "decode bitmap fail from byte array, compName: "
                                    + componentName);
                            continue;
                        }

                        IconEntry entry = new IconEntry();
                        entry.appVersion = appVersion;
                        entry.systemVersion = systemVersion;
                        entry.density = density;
                        entry.icon = new BitmapDrawable(context.getResources(), icon);
                        entry.themeId = themeId;

                        ComponentUserKey key = new ComponentUserKey(component, user);

                        synchronized (memoryCache) {
                            memoryCache.put(key, entry);
                        }




                    }
                } catch (SQLiteException e) {
                    Logger.logErrorWithError("Launcher.SimpleIconCache", "query icon cache db fail", e);
                } finally {
                    SimpleUtilities.closeQuietly(result);
                }


            }
        });
    }

    /**
     * Renders the icon from the activity's info, stores the entry in memory and queues the
     * database write. Both use the same entry object, so the row carries the icon just set.
     */
    private Drawable cacheIcon(final ComponentUserKey key, final IconEntry entry, ActivityInfoWrapper info) {
        entry.icon = IconProcessUtil.createRoundedIconDrawable(info.getIcon(0));
        synchronized (memoryCache) {
            memoryCache.put(key, entry);
        }

        HeavyWorker.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = iconDatabase.toContentValues(key, entry);
                iconDatabase.insert(values);
            }
        });

        return entry.icon;

    }


    /**
     * Density is kept as the text of the float, for example 2.75 becomes "2.75", and
     * IconEntry.equals compares it as a string.
     */
    private IconEntry createEntry(String pkgName) {
        IconEntry entry = new IconEntry();
        float density = LauncherApplication.getContext().getResources().getDisplayMetrics().density;
        entry.appVersion = SimpleUtilities.getAppVersionCode(pkgName);
        entry.density = String.valueOf(density);
        entry.themeId = ThemeConfig.getVersion();
        entry.systemVersion = SystemPropertiesHelper.getCachedValue();

        return entry;
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static SimpleIconCache getInstance() {
        if (instance == null) {
            synchronized (SimpleIconCache.class) {
                if (instance == null) {
                    instance = new SimpleIconCache();
                }
            }
        }

        return instance;
    }


    /**
     * Resolves the intent to activity info for that user and delegates; if nothing resolves, the
     * result is null.
     */
    public Drawable getDrawable(Intent intent, UserHandleCompat user) {
        return getDrawableForItem(AppActivityLoader.getInstance(LauncherApplication.getContext()).load(intent, user));

    }


    public Drawable getDrawableForItem(ActivityInfoWrapper info) {
        if (info == null) {
            return null;
        }
        final UserHandleCompat user = info.getUser();

        ComponentUserKey key = new ComponentUserKey(info.getComponentName(), user);
        IconEntry entry = createEntry(info.getComponentName().getPackageName());

        Drawable drawable;
        IconEntry cached;
        synchronized (memoryCache) {
            cached = memoryCache.get(key);
        }

        // Example: a cached entry with appVersion 10 fails equals after the app updates to 11, so
        // a new icon is rendered and its row replaces the old one in the table.
        if (cached != null && entry.equals(cached)) {
            drawable = cached.icon;
        } else {
             drawable = cacheIcon(key, entry, info);
        }

        // Falls back to the bundled default icon when rendering produced no drawable; a null info
        // returns null earlier and never reaches this fallback.
        if (drawable == null) {
            drawable = context.getDrawable(R.mipmap.default_icon);
        }


        return drawable;
    }

}
