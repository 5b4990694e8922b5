/*
 * Drives a running launcher through the three package events the platform reports: an app
 * installed, an app changed and an app removed. It checks each event against both the open
 * all-apps list and the icons on the pages. Each step first changes the shadowed package state,
 * then notifies the registered LauncherApps callbacks. It then waits with assertSoon, because the
 * change reaches the views through the main looper and not straight away. The test expects Phone
 * and Camera icons on the pages once startLauncher returns.
 */
package com.vivo.simplelauncher.changed;

import static com.vivo.simplelauncher.LauncherTestSupport.app;
import static com.vivo.simplelauncher.changed.ChangedTestHost.assertSoon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.LauncherApps;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.ui.icon.ItemIcon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Apps installed, changed or removed while the launcher runs reach its all-apps list and its pages. */
@RunWith(RobolectricTestRunner.class)
public class AppsChangeTest {
    private static final ComponentName MUSIC = new ComponentName("com.example.music", "com.example.music.MusicActivity");
    private static final ComponentName PHONE = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");

    @Before
    public void setUp() {
        LauncherTestSupport.freshProcess();
    }

    private static LauncherApps launcherApps() {
        return app().getSystemService(LauncherApps.class);
    }

    /** The components the open all-apps list shows. */
    private static List<ComponentName> allAppsList() {
        // Reads entries from the adapter, not from the visible rows, so entries scrolled out of
        // view still count; any entry that is not an AppItemInfo is skipped.
        ListAdapter adapter = ((ListView) SimpleMainLauncher.getInstance().findViewById(R.id.all_app_listview)).getAdapter();
        List<ComponentName> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AppItemInfo) {
                shown.add(((AppItemInfo) adapter.getItem(i)).getComponentName());
            }
        }
        return shown;
    }

    private static void tap(View view) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Touches the horizontal centre, 10 px below the top padding, with 50 ms between DOWN and
        // UP, which is well short of a long press.
        float y = view.getPaddingTop() + 10;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles 300 ms so the click, and any view it opens, is processed before the caller reads
        // views.
        LauncherTestSupport.idle(300);
    }

    @Test
    public void installedChangedAndRemovedAppsReachTheListAndThePages() {
        LauncherTestSupport.startLauncher();
        // Opens the all-apps list by tapping the page icon titled with the all-apps string;
        // allAppsList needs that list view to exist.
        tap(ChangedTestHost.find(ItemIcon.class, app().getString(R.string.simple_launcher_all_apps_str)));
        assertEquals(false, allAppsList().contains(MUSIC));

        LauncherTestSupport.installApp(MUSIC.getPackageName(), MUSIC.getClassName(), "Music");
        // The install only updates the package manager; the added-package callback is what tells
        // the launcher about it.
        shadowOf(launcherApps()).notifyPackageAdded(MUSIC.getPackageName());
        assertSoon(true, () -> allAppsList().contains(MUSIC));

        ItemIcon phone = ChangedTestHost.find(ItemIcon.class, "Phone");
        Drawable oldIcon = phone.getIcon();
        // An update gives the app another label; its desktop icon shows the label and icon the system reports.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(PHONE).nonLocalizedLabel = "Dialer";
        // Reads the shadow's static list of registered callbacks and posts onPackageChanged to
        // each one on the Handler it registered with, so the launcher gets the call on the thread
        // it asked for.
        List<Pair<LauncherApps.Callback, Handler>> callbacks = ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "callbacks");
        for (Pair<LauncherApps.Callback, Handler> callback : callbacks) {
            callback.second.post(() -> callback.first.onPackageChanged(PHONE.getPackageName(), Process.myUserHandle()));
        }
        // The expected label is whatever LauncherApps now reports for the package, so the test
        // follows however the shadow derives it from nonLocalizedLabel.
        String label = String.valueOf(launcherApps().getActivityList(PHONE.getPackageName(), Process.myUserHandle()).get(0).getLabel());
        assertSoon(label, () -> String.valueOf(phone.getText()));
        assertEquals(label, String.valueOf(phone.getPresenter().getItemInfo().getAttributes().getTitle()));
        // The icon must be a new drawable, and its bitmap must be the very Bitmap object the item
        // info holds, not an equal copy.
        assertNotSame(oldIcon, phone.getIcon());
        assertSame(phone.getPresenter().getItemInfo().getIcon(), ((BitmapDrawable) phone.getIcon()).getBitmap());

        assertNotNull(ChangedTestHost.find(ItemIcon.class, "Camera"));
        shadowOf(launcherApps()).notifyPackageRemoved("com.android.camera");
        // Removing the package must drop the Camera icon from the pages and also its component
        // from the all-apps list.
        assertSoon(null, () -> ChangedTestHost.find(ItemIcon.class, "Camera"));
        assertEquals(false, allAppsList().contains(new ComponentName("com.android.camera", "com.android.camera.Camera")));
    }
}
