/*
 * Drives LauncherProvider through the content resolver after a launcher start has filled the
 * default workspace. The tests cover row inserts, updates, deletes and batches on both tables, the
 * call methods that hand out ids and reset or reload the database, how counters are seeded from
 * stored rows in a new process, and the refusal of writes from another process or user id.
 */
package com.vivo.simplelauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Process;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.data.provider.LauncherProvider;
import com.vivo.simplelauncher.util.LauncherDbContract.LauncherUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * LauncherProvider as the launcher uses it once started: the two tables and the call methods.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    private static final Uri FAVORITES = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/simple_favorites");
    private static final Uri SCREENS = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/simple_screens");
    /**
     * Projection shared by the favorites assertions, rendered by DataTestSupport.rows in this
     * order.
     */
    private static final String[] ITEM = {"_id", "screen", "cellX", "cellY", "intent"};
    private ContentResolver resolver;

    @Before
    public void startLauncher() {
        LauncherTestSupport.freshProcess();
        LauncherTestSupport.startLauncher();
        resolver = LauncherTestSupport.app().getContentResolver();
    }

    /**
     * Runs a provider call method and reads the "value" long from the returned bundle, for example
     * the next free id.
     */
    private long call(String method) {
        return LauncherUris.callSettings(resolver, method).getLong("value");
    }

    /**
     * Asks the provider whether simple_favorites has no rows. The answer is in the bundle's
     * "value" boolean.
     */
    private boolean favoritesEmpty() {
        return LauncherUris.callSettings(resolver, "check_favorite_table_empty").getBoolean("value");
    }

    /** An app row as the model writes it, with no profileId, notificationNum or style. */
    private static ContentValues notesAt(long id, int cellX) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", 30);
        values.put("intent", "com.example.notes/com.example.notes.NotesActivity");
        values.put("container", -100);
        values.put("screen", 2);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        return values;
    }

    @Test
    public void tablesAndCallsServeTheLauncher() {
        // After the seven default favourites, the next item id handed out is 13. With screens 0
        // and 1 stored, the next screen id is 2.
        assertEquals(13, call("generate_new_item_id"));
        assertEquals(2, call("generate_new_screen_id"));
        ContentValues screen = new ContentValues();
        screen.put("_id", 2);
        screen.put("screenRank", 2);
        // Screen 2 is added first, so the favourites placed on screen 2 below sit on a stored
        // screen.
        resolver.insert(SCREENS, screen);
        // insert returns the table URI with the row's given _id appended.
        assertEquals(ContentUris.withAppendedId(FAVORITES, 13), resolver.insert(FAVORITES, notesAt(13, 0)));

        ContentValues cell = new ContentValues();
        cell.put("cellX", 1);
        // An update addressed by an id URI, with no selection, changes that one row only.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(FAVORITES, 13), cell, null, null));
        assertEquals("_id=13 screen=2 cellX=1 cellY=0 intent=com.example.notes/com.example.notes.NotesActivity",
                DataTestSupport.rows("simple_favorites", ITEM).get(7));

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(FAVORITES, 13)).build());
        batch.add(ContentProviderOperation.newInsert(FAVORITES).withValues(notesAt(14, 0)).build());
        batch.add(ContentProviderOperation.newInsert(FAVORITES).withValues(notesAt(15, 1)).build());
        // applyBatch declares checked exceptions. Any failure is turned into a test failure.
        try {
            resolver.applyBatch(LauncherProvider.AUTHORITY, batch);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Rows 7 and 8 are now 14 and 15, so the batch's delete of 13 and both inserts took
        // effect.
        assertEquals(Arrays.asList("_id=14", "_id=15"),
                DataTestSupport.rows("simple_favorites", "_id").subList(7, 9));
        // Both batch rows lie on screen 2, so the selection removes 2 rows. Screen 2 itself is
        // then removed by its id URI.
        assertEquals(2, resolver.delete(FAVORITES, "screen=?", new String[]{"2"}));
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(SCREENS, 2), null, null));

        assertFalse(favoritesEmpty());
        // create_empty_db leaves both tables empty. The screens query right after it returns no
        // rows.
        LauncherUris.callSettings(resolver, "create_empty_db");
        assertTrue(favoritesEmpty());
        assertEquals(Collections.emptyList(), DataTestSupport.rows("simple_screens", "_id"));
        // Reloading the defaults brings back 7 favourites, and the item counter is again 13.
        LauncherUris.callSettings(resolver, "load_default_favorites");
        assertEquals(7, DataTestSupport.rows("simple_favorites", "_id").size());
        assertEquals(13, call("generate_new_item_id"));
        // After delete_db the table is empty, and a plain insert still works on it.
        LauncherUris.callSettings(resolver, "delete_db");
        assertTrue(favoritesEmpty());
        resolver.insert(FAVORITES, notesAt(13, 0));
        assertFalse(favoritesEmpty());
    }

    @Test
    public void rowsWrittenAtRunTimeGetDefaultsAndIdsAboveThem() {
        // notesAt leaves out profileId, notificationNum and style. The stored row has 0 in all
        // three.
        resolver.insert(FAVORITES, notesAt(40, 0));
        assertEquals("profileId=0 notificationNum=0 style=0", DataTestSupport.rows("simple_favorites",
                "profileId", "notificationNum", "style").get(7));
        // The counter moves past the written id: a row stored with _id 40 makes the next id 41.
        assertEquals(41, call("generate_new_item_id"));
        ContentValues screen = new ContentValues();
        screen.put("_id", 5);
        screen.put("screenRank", 2);
        // Screen id 5 is chosen far above the next free id (2). Its row gets style 0 by default.
        resolver.insert(SCREENS, screen);
        assertEquals("style=0", DataTestSupport.rows("simple_screens", "style").get(2));

        // The next process seeds its counters from the stored rows.
        LauncherTestSupport.freshProcess();
        LauncherTestSupport.startLauncher();
        // The new process derives both counters from the largest stored ids: 40 + 1 = 41 for items
        // and 5 + 1 = 6 for screens.
        assertEquals(41, call("generate_new_item_id"));
        assertEquals(6, call("generate_new_screen_id"));
    }

    @Test
    public void onlyTheLauncherItselfMayWrite() {
        // A calling pid one above the test's own acts as another process. Its insert returns null
        // and its delete returns -1.
        ShadowBinder.setCallingPid(Process.myPid() + 1);
        assertNull(resolver.insert(FAVORITES, notesAt(13, 0)));
        assertEquals(-1, resolver.delete(FAVORITES, null, null));
        ShadowBinder.setCallingPid(Process.myPid());
        // The same holds for another user id calling a method: the call returns null.
        ShadowBinder.setCallingUid(Process.myUid() + 1);
        assertNull(LauncherUris.callSettings(resolver, "delete_db"));
        ShadowBinder.setCallingUid(Process.myUid());
        // The caller identity is restored first. The 7 default rows are still there, so none of
        // the refused calls changed the table.
        assertEquals(7, DataTestSupport.rows("simple_favorites", "_id").size());
    }
}
