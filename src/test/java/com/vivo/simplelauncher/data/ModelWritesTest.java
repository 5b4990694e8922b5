/*
 * Checks that model-level changes reach simplelauncher.db. It registers a new screen, places an
 * app on it, moves it, swaps screen ranks, and finally removes the item and the screen, reading
 * the tables after each flush. Rows are checked only after LauncherTestSupport.flush, because the
 * writes are not visible in the tables before it.
 */
package com.vivo.simplelauncher.data;

import static org.junit.Assert.assertEquals;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemLocation;
import com.vivo.simplelauncher.data.item.ScreenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The model's writes: each change to an item or a screen reaches simplelauncher.db.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelWritesTest {
    private static final String[] ITEM = {"_id", "screen", "cellX", "cellY", "intent"};

    @Test
    public void itemAndScreenChangesReachTheDatabase() {
        LauncherTestSupport.freshProcess();
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        SimpleLauncherModel model = SimpleLauncherModel.getInstance(launcher);
        // Snapshots of both tables before any change. The final assertions compare against the
        // favorites snapshot.
        List<String> screens = DataTestSupport.rows("simple_screens", "_id", "screenRank");
        List<String> items = DataTestSupport.rows("simple_favorites", ITEM);

        // A new page, its id from the provider, and the Notes app put on it.
        ScreenInfo page = new ScreenInfo(-1, 2);
        page.register(launcher);
        AppItemInfo notes = null;
        // The loop keeps the last app of the notes package. If there is none, notes stays null and
        // the next line throws.
        for (AppItemInfo app : model.getSortedApps(1)) {
            notes = "com.example.notes".equals(app.getPackageName()) ? app : notes;
        }
        notes.getLocation().setScreen(page.getScreenId(), 0);
        notes.getLocation().setCellX(1);
        notes.getLocation().setCellY(0);
        // The item is written with the screen id the page got from register, here 2, so the row's
        // screen column refers to the new page.
        notes.addToDatabase(launcher);
        LauncherTestSupport.flush();
        assertEquals(2, page.getScreenId());
        assertEquals("_id=2 screenRank=2", DataTestSupport.rows("simple_screens", "_id", "screenRank").get(2));
        // 13 is the first item id the provider hands out after the seven default rows.
        String added = "_id=13 screen=2 cellX=1 cellY=0 intent=com.example.notes/com.example.notes.NotesActivity";
        assertEquals(added, DataTestSupport.rows("simple_favorites", ITEM).get(7));

        // A copy of the location is moved and handed to updateLocation, which writes the new cell
        // to the row. The result is cellX 0, cellY 3.
        ItemLocation moved = notes.getLocation().copy();
        moved.setCellXY(0, 3, 0);
        notes.updateLocation(launcher, moved);
        LauncherTestSupport.flush();
        assertEquals(added.replace("cellX=1 cellY=0", "cellX=0 cellY=3"), DataTestSupport.rows("simple_favorites", ITEM).get(7));

        // The new page goes before the first app page.
        long owner = System.identityHashCode(model);
        // The new page (id 2) takes rank 1, and the page at collection index 1 (screen 1) takes
        // rank 2, so the two swap places.
        page.setRank(launcher, 1, owner);
        model.getScreenCollection().get(1).setRank(launcher, 2, owner);
        LauncherTestSupport.flush();
        assertEquals(Arrays.asList("_id=0 screenRank=0", "_id=1 screenRank=2", "_id=2 screenRank=1"),
                DataTestSupport.rows("simple_screens", "_id", "screenRank"));

        // Removing the item and the page restores the favorites snapshot. Screen 1 keeps rank 2,
        // so removing a page does not re-rank the pages left.
        notes.removeFromDatabase(launcher);
        model.removeScreen(page);
        LauncherTestSupport.flush();
        assertEquals(items, DataTestSupport.rows("simple_favorites", ITEM));
        assertEquals(Arrays.asList("_id=0 screenRank=0", "_id=1 screenRank=2"),
                DataTestSupport.rows("simple_screens", "_id", "screenRank"));
    }
}
