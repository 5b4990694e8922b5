/*
 * SQLite table of cached launcher icons, stored in icon_cache.db at schema version 1, with one row
 * per component and user profile. toContentValues turns a key and entry into a row that the
 * inherited insert() writes, replacing any row with the same primary key.
 */
package com.vivo.simplelauncher.data.icon;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.util.ComponentUserKey;
import com.vivo.simplelauncher.util.graphics.IconProcessUtil;

public class IconCacheDatabase extends SQLiteCacheHelper {


    public IconCacheDatabase(Context context) {
        super(context, "icon_cache.db", 1, "icons");
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS icons (" +
                        "compoment TEXT NOT NULL, " +
                        "profileId INTEGER NOT NULL, " +
                        "appVersion INTEGER NOT NULL, " +
                        "systemVersion TEXT NOT NULL, " +
                        "density TEXT NOT NULL, " +
                        "themeId INTEGER NOT NULL, " +
                        "icon BLOB, " +
                        "PRIMARY KEY (compoment,profileId)" +
                    ");");
    }

    /**
     * The user is stored as its profile serial number from UserCache rather than as the handle,
     * and the drawable is encoded to PNG bytes. Column names must match those the reader in
     * SimpleIconCache looks up, including the spelling compoment.
     */
    public ContentValues toContentValues(ComponentUserKey Key, IconEntry entry) {
        ContentValues values = new ContentValues();
        UserCache userCache = UserCache.getInstance(LauncherApplication.getContext());
        values.put("compoment", Key.component.flattenToString());
        values.put("profileId", userCache.getSerialNumber(Key.user));
        values.put("appVersion", entry.appVersion);
        values.put("systemVersion", entry.systemVersion);
        values.put("density", entry.density);
        values.put("themeId", entry.themeId);
        values.put("icon", IconProcessUtil.toPngBytes(entry.icon));
        return values;
    }
}
