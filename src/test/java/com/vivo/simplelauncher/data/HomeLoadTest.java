/*
 * Starts the launcher under Robolectric and checks three things against each other: the default
 * workspace rows in the screens and favorites tables, the model's collections, and the rendered
 * home page. It then edits rows through the provider, destroys the activity and builds a new one,
 * to show that the next load takes the rows as they now stand. It also shows that a favourite
 * whose activity is missing is rewritten to its package's launchable activity.
 */
package com.vivo.simplelauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.provider.LauncherProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Home load: the default workspace goes into simplelauncher.db, and the pages come from there.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLoadTest {
    /**
     * Workspace page index 1 as describePages renders it. Each bracket holds the cell
     * "cellX,cellY", the span and the label. The weather widget alone spans 2x1, across the top
     * row.
     */
    private static final String PAGE_1 = "page 1 (screen 1): [0,0 2x1 WeatherDateTimeWidgetIcon] [0,1 1x1 All apps]"
            + " [1,1 1x1 Settings] [0,2 1x1 Magnifier] [1,2 1x1 Phone] [0,3 1x1 Messages] [1,3 1x1 Camera]";

    @Test
    public void defaultWorkspaceIsStoredLoadedAndLoadedAgainFromTheDatabase() {
        // Every assertion below expects the default rows, so the test begins with freshProcess.
        LauncherTestSupport.freshProcess();
        ActivityController<SimpleMainLauncher> first = LauncherTestSupport.startLauncher();
        SimpleMainLauncher launcher = first.get();

        // Two screens, with ids 0 and 1 equal to their ranks. Page index 1 in PAGE_1 is screen 1,
        // which holds every default item.
        assertEquals(Arrays.asList("_id=0 screenRank=0", "_id=1 screenRank=1"),
                DataTestSupport.rows("simple_screens", "_id", "screenRank"));
        // In these rows itemType 50 is the weather widget, 31 marks the built-in entries kept by
        // uri, and 30 marks apps kept by a component intent.
        List<String> items = DataTestSupport.rows("simple_favorites", "itemType", "screen", "cellX", "cellY", "intent", "uri");
        assertEquals(Arrays.asList(
                "itemType=50 screen=1 cellX=0 cellY=0 intent=null uri=com.vivo.simplelauncher.weather",
                "itemType=31 screen=1 cellX=0 cellY=1 intent=null uri=com.vivo.simplelauncher.allapp",
                "itemType=31 screen=1 cellX=1 cellY=1 intent=null uri=com.vivo.simplelauncher.setting",
                "itemType=31 screen=1 cellX=0 cellY=2 intent=null uri=com.vivo.simplelauncher.magnifier",
                "itemType=30 screen=1 cellX=1 cellY=2 intent=com.android.dialer/com.android.dialer.DialtactsActivity uri=null",
                "itemType=30 screen=1 cellX=0 cellY=3 intent=com.android.mms/com.android.mms.ui.ConversationList uri=null",
                "itemType=30 screen=1 cellX=1 cellY=3 intent=com.android.camera/com.android.camera.Camera uri=null"), items);

        SimpleLauncherModel model = SimpleLauncherModel.getInstance(launcher);
        // The model's counts (2 screens, 7 items) match the row counts just read, so the model was
        // filled from these rows.
        assertEquals(2, model.getScreenCollection().size());
        assertEquals(7, model.getItemCollection().size());
        List<String> pages = LauncherTestSupport.describePages(launcher.getWorkspace());
        assertEquals(PAGE_1, pages.get(1));
        // A visible drag layer and no dialog still showing mean the first load ended with nothing
        // covering the home screen.
        assertEquals(View.VISIBLE, launcher.getDragLayer().getVisibility());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        // The user took the camera off; the next start loads the rows as they are now.
        Uri favorites = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/simple_favorites");
        // Deleting by intent matches only the camera row, so exactly 1 row goes.
        assertEquals(1, launcher.getContentResolver().delete(favorites, "intent=?",
                new String[]{"com.android.camera/com.android.camera.Camera"}));
        // The first activity is destroyed before the second one is built, so the second start runs
        // a fresh load.
        first.pause().stop().destroy();
        Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();

        SimpleMainLauncher again = SimpleMainLauncher.getInstance();
        // getInstance must now point at the new activity, not the destroyed one.
        assertTrue(again != launcher);
        // Cell 1,3 is empty now, so it shows the Add placeholder in place of Camera.
        assertEquals(PAGE_1.replace(" [1,3 1x1 Camera]", " [1,3 1x1 Add]"),
                LauncherTestSupport.describePages(again.getWorkspace()).get(1));
        // The table is the first six original rows: the load does not put the camera row back.
        assertEquals(items.subList(0, 6), DataTestSupport.rows("simple_favorites", "itemType", "screen", "cellX", "cellY", "intent", "uri"));
    }

    @Test
    public void itemWhoseActivityIsGoneFollowsItsPackage() {
        LauncherTestSupport.freshProcess();
        ActivityController<SimpleMainLauncher> first = LauncherTestSupport.startLauncher();
        ContentValues gone = new ContentValues();
        gone.put("intent", "com.android.mms/com.android.mms.Gone");
        Uri favorites = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/simple_favorites");
        first.get().getContentResolver().update(favorites, gone, "itemType=30 AND cellX=0", null);
        first.pause().stop().destroy();
        Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();

        String messages = "com.android.mms/com.android.mms.ui.ConversationList";
        // Index 5 in _id order is the Messages row. Its intent is back to ConversationList, the
        // activity the package really has.
        assertEquals("intent=" + messages, DataTestSupport.rows("simple_favorites", "intent").get(5));
        VersionedList<AppItemInfo> apps = SimpleLauncherModel.getInstance(first.get()).getAppCollection();
        // The loop returns at the first app of the mms package. If there is none it falls through
        // to the AssertionError.
        for (int i = 0; i < apps.size(); i++) {
            AppItemInfo app = apps.get(i);
            if ("com.android.mms".equals(app.getPackageName())) {
                assertEquals(messages, app.getIntent().getComponent().flattenToString());
                return;
            }
        }
        throw new AssertionError("Messages is not on the workspace");
    }
}
