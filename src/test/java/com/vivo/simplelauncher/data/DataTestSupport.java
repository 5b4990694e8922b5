package com.vivo.simplelauncher.data;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.provider.LauncherProvider;
import com.vivo.simplelauncher.settings.SettingsUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's process and database as the data tests see them.
 */
public final class DataTestSupport {
    private DataTestSupport() {
    }

    public static void freshProcess() {
        LauncherTestSupport.freshProcess();
    }

    public static ActivityController<SimpleMainLauncher> startLauncher() {
        return LauncherTestSupport.startLauncher();
    }

    public static void waitForLoad() {
        LauncherTestSupport.waitForLoad();
    }

    public static void flush() {
        LauncherTestSupport.flush();
    }

    /** The table's rows as "column=value ..." lines, in _id order. */
    public static List<String> rows(String table, String... columns) {
        List<String> rows = new ArrayList<>();
        Uri uri = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + table);
        try (Cursor c = LauncherTestSupport.app().getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : " ").append(columns[i]).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
