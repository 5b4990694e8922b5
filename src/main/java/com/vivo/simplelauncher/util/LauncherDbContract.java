package com.vivo.simplelauncher.util;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.simplelauncher.data.provider.LauncherProvider;

/**
 * The launcher database's tables and the provider's address.
 */
public final class LauncherDbContract {

    private LauncherDbContract() {
    }

    public static final class LauncherUris {
        private static final Uri settingsUri = Uri.parse("content://" + LauncherProvider.AUTHORITY);

        /**
         * The launcher's favorites table, read for the badge counts it keeps.
         */
        public static final Uri favoritesUri = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/simple_favorites");

        /**
         * The itemType of an application row.
         */
        public static final int defaultCapacity = 30;

        /**
         * Runs one of the provider's call methods, such as "generate_new_screen_id"; the answer,
         * if any, is under "value".
         */
        public static Bundle callSettings(ContentResolver resolver, String method) {
            return resolver.call(settingsUri, method, null, null);
        }
    }

    public static final class FavoritesTable {

        /**
         * profileId defaults to the given user serial and notificationNum and style to 0, because
         * inserts may leave them out while loads read them. optional tolerates an existing table.
         */
        public static void createFavoritesTable(SQLiteDatabase db, long defaultProfileId, boolean optional, String table) {
            db.execSQL("CREATE TABLE " + (optional ? "IF NOT EXISTS " : "") + table + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "uri TEXT,"
                    + "icon BLOB,"
                    + "profileId INTEGER DEFAULT " + defaultProfileId + ","
                    + "notificationNum INTEGER DEFAULT 0,"
                    + "style INTEGER DEFAULT 0,"
                    + "modified INTEGER NOT NULL DEFAULT 0"
                    + ");");
        }

        public static void createWorkspaceScreensTable(SQLiteDatabase db, long defaultProfileId, boolean optional, String table) {
            db.execSQL("CREATE TABLE " + (optional ? "IF NOT EXISTS " : "") + table + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "screenRank INTEGER,"
                    + "style INTEGER DEFAULT 0,"
                    + "modified INTEGER NOT NULL DEFAULT 0"
                    + ");");
        }
    }
}
