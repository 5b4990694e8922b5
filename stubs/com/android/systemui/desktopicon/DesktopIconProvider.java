/*
 * Stand-in for the system UI's desktop-icon badge switch provider (authority com.android.systemui.desktopiconprovider), an app outside the launcher.
 * It keeps one row per app in a small database: uid (the app's uid; a uid of 100000 or more
 * belongs to another user), pkg (the package name) and isOn ("true" or "false", the app's badge
 * switch). content://com.android.systemui.desktopiconprovider/desktopIcon is the table and
 * desktopIcon/<uid> one app's row. Inserting or updating a row notifies that row's uri; deleting
 * one row notifies its uri, deleting the whole table notifies the table's uri.
 */
package com.android.systemui.desktopicon;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DesktopIconProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.systemui.desktopiconprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/desktopIcon");
    private static final String TABLE = "desktopIcon";
    private static final int TABLE_CODE = 1;
    private static final int ROW_CODE = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "desktopIcon", TABLE_CODE);
        MATCHER.addURI(AUTHORITY, "desktopIcon/#", ROW_CODE);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "desktop_icon.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE desktopIcon (uid INTEGER PRIMARY KEY, pkg TEXT, isOn TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] where = where(uri, selection, selectionArgs);
        return helper.getReadableDatabase().query(TABLE, projection, where[0], selectionArgs(where, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == ROW_CODE ? "vnd.android.cursor.item/desktopIcon" : "vnd.android.cursor.dir/desktopIcon";
    }

    /**
     * A row for a uid that is already there replaces it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long uid = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri row = ContentUris.withAppendedId(CONTENT_URI, uid);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        int count = helper.getWritableDatabase().delete(TABLE, where[0], selectionArgs(where, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = where(uri, selection, selectionArgs);
        String[] args = selectionArgs(where, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor rows = db.query(TABLE, new String[]{"uid"}, where[0], args, null, null, null);
        int count = db.update(TABLE, values, where[0], args);
        try {
            while (rows.moveToNext()) {
                getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(CONTENT_URI, rows.getLong(0)), null);
            }
        } finally {
            rows.close();
        }
        return count;
    }

    /**
     * The selection of a row uri is its uid; {selection, uid or null}.
     */
    private static String[] where(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case ROW_CODE:
                return new String[]{"uid = ?", uri.getLastPathSegment()};
            case TABLE_CODE:
                return new String[]{selection, null};
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    private static String[] selectionArgs(String[] where, String[] selectionArgs) {
        return where[1] != null ? new String[]{where[1]} : selectionArgs;
    }
}
