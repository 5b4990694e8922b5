/*
 * Starts the launcher, then waits for a marker task on HeavyWorker so that cache work queued
 * before it has run. It then opens the icon cache database read-only. Every row must carry the
 * system version that SystemPropertiesHelper cached, and the dialer's activity must be among the
 * stored components.
 */
package com.vivo.simplelauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.util.system.SystemPropertiesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The system version, read once, goes with each icon into the icon cache's database.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemPropertiesHelperTest {

    @Test
    public void iconCacheStoresTheHomeIconsWithTheSystemVersion() throws InterruptedException {
        LauncherTestSupport.freshProcess();
        LauncherTestSupport.startLauncher();
        CountDownLatch written = new CountDownLatch(1);
        // The latch counts down only when the worker reaches this task. A ten-second timeout fails
        // the test instead of hanging it.
        HeavyWorker.post(written::countDown);
        assertTrue(written.await(10, TimeUnit.SECONDS));

        String version = SystemPropertiesHelper.getCachedValue();
        List<String> rows = new ArrayList<>();
        String path = LauncherTestSupport.app().getDatabasePath("icon_cache.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.query("icons", new String[]{"compoment", "systemVersion"}, null, null, null, null, "compoment")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
                assertEquals(version, c.getString(1));
            }
        }
        // Using the row list as the message shows which components were stored if the dialer is
        // absent.
        assertTrue(rows.toString(), rows.contains("com.android.dialer/com.android.dialer.DialtactsActivity"));
    }
}
