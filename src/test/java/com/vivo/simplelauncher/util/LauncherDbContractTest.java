package com.vivo.simplelauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.user.UserCache;
import com.vivo.simplelauncher.user.UserHandleCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher's tables give the columns that run-time inserts leave out their defaults, so the
 * rows pass the loader's style filter and read back whole at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherDbContractTest {

    @Test
    public void runtimeInsertsGetTheColumnDefaultsAndLoadAtTheNextStart() {
        LauncherTestSupport.freshProcess();
        ActivityController<SimpleMainLauncher> first = LauncherTestSupport.startLauncher();
        SimpleMainLauncher launcher = first.get();
        // A new page with the Notes app on it, written as the launcher writes at run time.
        ScreenInfo page = new ScreenInfo(-1, 2);
        page.register(launcher);
        AppItemInfo notes = null;
        for (AppItemInfo app : SimpleLauncherModel.getInstance(launcher).getSortedApps(1)) {
            notes = "com.example.notes".equals(app.getComponentName().getPackageName()) ? app : notes;
        }
        notes.getLocation().setScreen(page.getScreenId(), 0);
        notes.getLocation().setCellX(0);
        notes.getLocation().setCellY(0);
        notes.addToDatabase(launcher);
        LauncherTestSupport.flush();

        LauncherEnvironmentManager environment = LauncherEnvironmentManager.getInstance();
        String[] style = {String.valueOf(environment.getLauncherStyle())};
        try (Cursor c = launcher.getContentResolver().query(environment.getFavoritesUri(),
                new String[]{"profileId", "notificationNum"}, "style=? AND screen=" + page.getScreenId(), style, null)) {
            c.moveToNext();
            assertEquals(UserCache.getInstance(launcher).getSerialNumber(UserHandleCompat.myUser()), c.getLong(0));
            assertEquals(0, c.getInt(1));
        }

        first.pause().stop().destroy();
        Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();
        String page2 = LauncherTestSupport.describePages(SimpleMainLauncher.getInstance().getWorkspace()).get(2);
        assertTrue(page2, page2.startsWith("page 2 (screen 2): [0,0 1x1 Notes]"));
    }
}
