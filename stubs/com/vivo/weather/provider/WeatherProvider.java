/*
 * Stand-in for the weather app's data provider (authority com.vivo.weather.provider), an app outside the launcher.
 * It keeps the current weather in one row of a small database: icon (the condition's icon name,
 * such as "sunny", "cloudy", "rain" or "snow"), temperature, condition and city, all text, at
 * content://com.vivo.weather.provider/weather. An insert or update writes that one row, and every
 * change notifies the weather uri. The table is empty until the weather app has weather.
 */
package com.vivo.weather.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class WeatherProvider extends ContentProvider {
    public static final Uri WEATHER_URI = Uri.parse("content://com.vivo.weather.provider/weather");
    private static final String TABLE = "weather";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "weather.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY, icon TEXT, temperature TEXT,"
                        + " condition TEXT, city TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), WEATHER_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.com.vivo.weather";
    }

    /**
     * The weather is one row: an insert replaces it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("_id", 1);
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange();
        return WEATHER_URI;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        Context context = getContext();
        context.getContentResolver().notifyChange(WEATHER_URI, null);
    }
}
