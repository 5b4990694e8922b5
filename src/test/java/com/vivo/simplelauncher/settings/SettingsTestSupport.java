package com.vivo.simplelauncher.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.DragLayer;
import com.vivo.simplelauncher.util.LauncherComponents;

/**
 * What the settings tests share: a fresh launcher process, the device's system launcher, taps on
 * the home screen and clicks on preference rows.
 */
final class SettingsTestSupport {
    private SettingsTestSupport() {
    }

    /**
     * A new process, with the home-change receiver registered once, as the application does at its
     * start.
     */
    static void freshProcess() {
        SimpleLauncherSettingReceiver.unregister();
        LauncherTestSupport.freshProcess();
        SimpleLauncherSettingReceiver.register(LauncherTestSupport.app());
    }

    /** The device's own launcher, which is the default home until the user picks another. */
    static void installSystemLauncher() {
        PackageManager pm = LauncherTestSupport.app().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(LauncherComponents.originalLauncher);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(LauncherComponents.originalLauncher, home);
        pm.addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, LauncherComponents.originalLauncher);
    }

    static void publishVersion(int versionCode, String name, long size) {
        Settings.Global.putInt(LauncherTestSupport.app().getContentResolver(), "upgrade_published_version", versionCode);
        Settings.Global.putString(LauncherTestSupport.app().getContentResolver(), "upgrade_published_version_name", name);
        Settings.Global.putLong(LauncherTestSupport.app().getContentResolver(), "upgrade_published_size", size);
    }

    /** A finger down and up on the view's centre, through the launcher's drag layer. */
    static void tap(View view) {
        DragLayer layer = SimpleMainLauncher.getInstance().getDragLayer();
        int[] point = {view.getWidth() / 2, view.getHeight() / 2};
        layer.mapPointToLayer(view, point);
        long down = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        LauncherTestSupport.idle(50);
        layer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, point[0], point[1], 0));
        LauncherTestSupport.idle(100);
    }

    /** Frames of the home screen while the pages settle. */
    static void settle() {
        for (int i = 0; i < 60; i++) {
            LauncherTestSupport.idle(16);
            SimpleMainLauncher.getInstance().getWorkspace().computeScroll();
        }
    }

    /** Clicks the row of the preference with the key in the screen's list; the looper is not run. */
    static void clickRow(Activity screen, String key) {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}
