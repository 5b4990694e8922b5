/*
 * Robolectric tests of the home screen, which drive the launcher's real views with synthetic
 * touches sent to the drag layer and check pages, icons, edit mode and the favorites rows in the
 * launcher's database. setUp marks the guide as seen and starts the launcher, and the fields keep
 * its workspace and drag layer for every helper. Each gesture helper builds a MotionEvent sequence
 * that shares one down time. The helpers idle the looper between events, and settle steps
 * workspace.computeScroll in 16 ms frames so page scrolls finish before the checks. The database
 * is checked through location after drops and removals.
 */
package com.vivo.simplelauncher.ui;

import static com.vivo.simplelauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.request.ScreenRequest;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.overlay.OverlayTestSupport;
import com.vivo.simplelauncher.ui.icon.ContactsIcon;
import com.vivo.simplelauncher.ui.icon.FunctionIcon;
import com.vivo.simplelauncher.ui.icon.GapIcon;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.ui.icon.WeatherDateTimeWidgetIcon;
import com.vivo.simplelauncher.ui.indicator.SliderIndicator;
import com.vivo.simplelauncher.util.LauncherDbContract;
import com.vivo.simplelauncher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen from the launcher's start, driven by touch on the real views.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Kept so that tests can send new intents, configuration changes and lifecycle steps to the
     * same activity.
     */
    private ActivityController<SimpleMainLauncher> controller;
    private SimpleMainLauncher launcher;
    private SimpleWorkspace workspace;
    private DragLayer dragLayer;

    @Before
    public void setUp() {
        // The settings-icon guide of the first start was seen before; it locks the screen a moment.
        LauncherUtils.getPrefs(LauncherTestSupport.app()).edit().putBoolean("show_module_guide", false).commit();
        // The launcher is started only after the guide preference is committed, so the guide never
        // locks the screen.
        controller = LauncherTestSupport.startLauncher();
        launcher = controller.get();
        workspace = launcher.getWorkspace();
        dragLayer = launcher.getDragLayer();
    }

    @Test
    public void homeScreenShowsEachItemInItsCell() {
        assertEquals(2, workspace.getChildCount());
        // The workspace has two pages, a contacts page and the home page, and it opens on page 1.
        assertEquals(1, workspace.getCurrentPage());
        CellLayout contacts = page(0);
        assertEquals(0, contacts.getScreenId());
        for (int i = 0; i < contacts.getChildCount(); i++) {
            assertTrue(contacts.getChildAt(i) instanceof GapIcon);
        }
        // The contacts page starts with 8 gap icons, one for each cell of the 2 by 4 grid.
        assertEquals(8, contacts.getChildCount());

        CellLayout home = page(1);
        View widget = home.getChildAtCell(1, 0);
        assertTrue(widget instanceof WeatherDateTimeWidgetIcon);
        // The widget spans both cells of row 0, so both cells return the same view.
        assertEquals(home.getChildAtCell(0, 0), widget);
        // The widget is about twice as wide as it is tall, within a quarter of its width.
        assertEquals(2 * widget.getHeight(), widget.getWidth(), widget.getWidth() / 4);
        // The titles are indexed by row minus one and then by column, for rows 1 to 3 below the
        // widget.
        String[][] titles = {{"All apps", "Settings"}, {"Magnifier", "Phone"}, {"Messages", "Camera"}};
        for (int y = 1; y < 4; y++) {
            for (int x = 0; x < 2; x++) {
                ItemIcon icon = (ItemIcon) home.getChildAtCell(x, y);
                assertEquals(titles[y - 1][x], icon.getText().toString());
                assertNotNull(icon.getIcon());
                // An icon in column 0 ends within the page's left half, and an icon in column 1
                // does not.
                assertEquals(x == 0, icon.getRight() <= home.getWidth() / 2);
                assertTrue(icon.getTop() >= widget.getBottom() + (y - 1) * icon.getHeight());
                assertTrue(icon.getBottom() <= home.getHeight());
            }
        }
        assertTrue(home.getChildAtCell(0, 1) instanceof FunctionIcon);

        SliderIndicator indicator = launcher.findViewById(R.id.simple_workspace_indicator);
        // The indicator has one level per page and marks page 1 as current.
        assertEquals(2, indicator.getTotalLevel());
        assertEquals(1, indicator.getCurrentLevel());
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void swipeTurnsPagesAndHomeKeyReturnsToPageOne() {
        // The gestures use fractions of the width so they scale with the screen.
        int width = workspace.getWidth();
        // A slow drag past 40% of the width turns to the page on the left.
        swipe(0.1f * width, 0.6f * width, 20, 40);
        assertEquals(0, workspace.getCurrentPage());
        // A short slow drag snaps back.
        swipe(0.6f * width, 0.4f * width, 10, 60);
        assertEquals(0, workspace.getCurrentPage());
        // A short fling turns the page.
        swipe(0.6f * width, 0.4f * width, 4, 5);
        assertEquals(1, workspace.getCurrentPage());
        swipe(0.1f * width, 0.6f * width, 20, 40);
        assertEquals(0, workspace.getCurrentPage());

        // A HOME intent while page 0 shows brings the workspace back to page 1, with scrollX
        // resting exactly on that page's offset.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();
        assertEquals(1, workspace.getCurrentPage());
        assertEquals(workspace.getPageOffset(1), workspace.getScrollX());
    }

    @Test
    public void tapOnAppIconStartsTheAppOrToastsWhenItIsMissing() {
        // With checkActivities on, starting an intent that does not resolve fails, which is how
        // the missing camera package leads to the toast.
        shadowOf(launcher.getApplication()).checkActivities(true);
        tap(page(1).getChildAtCell(1, 2));
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // Cell (1, 2) holds Phone, which starts the dialer package.
        assertEquals("com.android.dialer", started.getComponent().getPackageName());

        shadowOf(launcher.getPackageManager()).removePackage("com.android.camera");
        tap(page(1).getChildAtCell(1, 3));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(launcher.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnFunctionIconOpensItsView() {
        shadowOf(launcher.getApplication()).checkActivities(true);
        tap(page(1).getChildAtCell(1, 1));
        // The settings and magnifier icons start actions on the launcher rather than opening views
        // inside it.
        assertEquals("com.vivo.simplelauncher.action.SETTINGS_ACTIVITY",
                shadowOf(launcher).getNextStartedActivity().getAction());
        tap(page(1).getChildAtCell(0, 2));
        assertEquals("com.vivo.simplelauncher.action.MAGNIFIER_ACTIVITY",
                shadowOf(launcher).getNextStartedActivity().getAction());
        tap(page(1).getChildAtCell(0, 1));
        View allApps = null;
        // All apps opens as a child of the drag layer; if no such child exists, allApps stays null
        // and the check below throws.
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            if (dragLayer.getChildAt(i) instanceof AllAppsContainerView) {
                allApps = dragLayer.getChildAt(i);
            }
        }
        assertEquals(View.VISIBLE, allApps.getVisibility());
    }

    @Test
    public void tapOnContactTileOpensTheContact() {
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        LauncherTestSupport.installContactsApp();
        // The contact lives in the contacts provider that the result below points to.
        Uri contact = OverlayTestSupport.addContact("Alice");

        // The contacts page's gap offers to insert a contact; the contacts app returns it.
        swipe(0.1f * workspace.getWidth(), 0.6f * workspace.getWidth(), 20, 40);
        tap(page(0).getChildAtCell(0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.insert_contacts_text).performClick();
        // The insert option starts the contacts app for a result, and receiveResult then returns
        // the new contact's Uri to the launcher.
        Intent insert = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        shadowOf(launcher).receiveResult(insert, Activity.RESULT_OK, new Intent().setData(contact));
        // The tile replaces the gap asynchronously, so the test waits for the ContactsIcon.
        OverlayTestSupport.waitFor("the contact tile", () -> page(0).getChildAtCell(0, 0) instanceof ContactsIcon);
        ItemIcon tile = (ItemIcon) page(0).getChildAtCell(0, 0);
        assertEquals("Alice", tile.getText().toString());

        tap(tile);
        Intent view = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(contact, view.getData());
        // Tapping the tile views that exact contact in the contacts package.
        assertEquals("com.android.contacts", view.getPackage());
    }

    @Test
    public void longPressEntersEditModeAndDragMovesTheIconToAnotherPage() {
        addAppOnNewPage("com.example.notes");
        // Page 1 is full, so the new app lands on a new third page.
        assertEquals(3, workspace.getChildCount());
        View messages = page(1).getChildAtCell(0, 3);
        // The finger stays down after the long press; every later event of this drag reuses the
        // same down time.
        long down = longPress(messages);

        assertEquals(SimpleMainLauncher.LauncherState.DRAG, launcher.getState());
        assertEquals(launcher.getString(R.string.msg_enter_drag_model), ShadowToast.getTextOfLatestToast());
        ItemIcon camera = (ItemIcon) page(1).getChildAtCell(1, 3);
        float x = camera.getTranslationX();
        float y = camera.getTranslationY();
        idle(60);
        assertTrue(camera.isJiggling());
        // The translations recorded before 60 ms of looper time differ from those after it, so the
        // jiggle animation is moving the icons.
        assertTrue(x != camera.getTranslationX() || y != camera.getTranslationY());
        assertEquals(View.VISIBLE, launcher.getDoneButton().getVisibility());
        assertEquals(1f, launcher.getDoneButton().getAlpha(), 0.01f);
        assertTrue(launcher.findViewById(R.id.simple_workspace_indicator).getTranslationY() != 0);
        // The dragged icon is hidden in its old cell while the drag lasts.
        assertEquals(View.INVISIBLE, messages.getVisibility());

        // The finger rests at the right edge until the next page turns in, then drops on a gap.
        holdAtEdge(down, center(messages), dragLayer.getWidth() - 3);
        assertEquals(2, workspace.getCurrentPage());
        View target = page(2).getChildAtCell(1, 1);
        assertTrue(target instanceof GapIcon);
        int[] to = center(target);
        touch(down, MotionEvent.ACTION_MOVE, to[0], to[1]);
        idle(50);
        touch(down, MotionEvent.ACTION_MOVE, to[0] + 1, to[1]);
        idle(50);
        touch(down, MotionEvent.ACTION_UP, to[0] + 1, to[1]);
        settle();

        assertEquals(messages, page(2).getChildAtCell(1, 1));
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertTrue(page(1).getChildAtCell(0, 3) instanceof GapIcon);
        // The database row of Messages now reads screen 2, cell (1, 1), and its old cell on page 1
        // has become a gap.
        assertEquals("2 1 1", location("Messages"));
    }

    @Test
    public void dropOnAnOccupiedCellOrAFullPageReturnsTheIconToItsCell() {
        View messages = page(1).getChildAtCell(0, 3);
        View camera = page(1).getChildAtCell(1, 3);
        drag(messages, center(camera));
        // A drop on Camera's occupied cell puts both icons back where they were, and the database
        // keeps "1 0 3".
        assertEquals(messages, page(1).getChildAtCell(0, 3));
        assertEquals(camera, page(1).getChildAtCell(1, 3));
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertTrue(page(1).isOccupied(0, 3));
        assertEquals("1 0 3", location("Messages"));

        addAppOnNewPage("com.example.notes");
        launcher.exitDragMode();
        // Dragging from 0.9 to 0.2 of the width goes right to left and turns to page 2.
        swipe(0.9f * workspace.getWidth(), 0.2f * workspace.getWidth(), 20, 40);
        assertEquals(2, workspace.getCurrentPage());
        View notes = page(2).getChildAtCell(0, 0);
        String notesLocation = location(String.valueOf(((ItemIcon) notes).getText()));
        assertEquals("2 0 0", notesLocation);
        long down = longPress(notes);
        // Holding near the left edge turns back to page 1. Every cell there is taken, so the drop
        // fails and Notes returns to (0, 0) on page 2 with its row unchanged.
        holdAtEdge(down, center(notes), 2);
        assertEquals(1, workspace.getCurrentPage());
        int[] to = center(page(1).getChildAtCell(1, 2));
        touch(down, MotionEvent.ACTION_MOVE, to[0], to[1]);
        idle(50);
        touch(down, MotionEvent.ACTION_UP, to[0], to[1]);
        settle();
        assertEquals(notes, page(2).getChildAtCell(0, 0));
        assertEquals(View.VISIBLE, notes.getVisibility());
        assertTrue(page(2).isOccupied(0, 0));
        assertEquals(notesLocation, location(String.valueOf(((ItemIcon) notes).getText())));
    }

    @Test
    public void doneBackHomeAndStopLeaveEditMode() {
        View phone = page(1).getChildAtCell(1, 2);
        // Four ways to leave edit mode: the done button, back, a HOME intent and stopping the
        // activity. The loop enters edit mode again before each one.
        Runnable[] exits = {
                () -> tap(launcher.getDoneButton()),
                () -> launcher.onBackPressed(),
                () -> controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)),
                () -> controller.pause().stop(),
        };
        for (Runnable exit : exits) {
            enterEditMode(phone);
            assertEquals(SimpleMainLauncher.LauncherState.DRAG, launcher.getState());
            exit.run();
            // 400 ms of frames let the exit animation finish before the checks.
            settleFor(400);
            assertEquals(SimpleMainLauncher.LauncherState.WORKSPACE, launcher.getState());
            assertFalse(((ItemIcon) page(1).getChildAtCell(1, 3)).isJiggling());
            assertEquals(View.INVISIBLE, launcher.getDoneButton().getVisibility());
            assertEquals(0f, launcher.findViewById(R.id.simple_workspace_indicator).getTranslationY(), 0.01f);
            assertEquals(phone, page(1).getChildAtCell(1, 2));
        }
    }

    @Test
    public void removeButtonTakesTheIconOffTheDesktop() {
        ItemIcon camera = (ItemIcon) page(1).getChildAtCell(1, 3);
        enterEditMode(camera);
        // The remove button's bounds are in the icon's coordinates, so they are mapped into the
        // drag layer before the touch.
        Rect button = ItemIcon.removeBtnBounds;
        int[] point = {button.centerX(), button.centerY()};
        dragLayer.mapPointToLayer(camera, point);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(down, MotionEvent.ACTION_UP, point[0], point[1]);
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("Camera"));
        assertEquals(View.GONE, dialog.findViewById(R.id.goto_help).getVisibility());
        // The camera icon stays in its cell until the dialog is confirmed.
        assertEquals(page(1).getChildAtCell(1, 3), camera);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);

        // After confirmation the cell holds a gap, the view is detached and the database row is
        // gone, while Messages keeps "1 0 3".
        assertTrue(page(1).getChildAtCell(1, 3) instanceof GapIcon);
        assertNull(camera.getParent());
        assertNull(location("Camera"));
        assertEquals("1 0 3", location("Messages"));
    }

    @Test
    public void screenSizeChangeRelaysOutThePages() {
        View phone = page(1).getChildAtCell(1, 2);
        // 600dp gives 600 pixels because Robolectric's default density is mdpi.
        RuntimeEnvironment.setQualifiers("w600dp-h780dp");
        controller.configurationChange();
        settle();
        // The configuration change keeps the same activity instance, so the launcher relays its
        // views out rather than being recreated.
        assertEquals(launcher, controller.get());
        assertEquals(600, page(1).getWidth());
        assertEquals(workspace.getPageOffset(1), workspace.getScrollX());
        assertEquals(phone, page(1).getChildAtCell(1, 2));
        // Column 1 lies in the right half of the 600-pixel page, that is, right of 300.
        assertTrue(phone.getLeft() > 300 && phone.getRight() <= 600);
    }

    private CellLayout page(int index) {
        return (CellLayout) workspace.getChildAt(index);
    }

    private int[] center(View view) {
        int[] point = {view.getWidth() / 2, view.getHeight() / 2};
        // Touches are dispatched to the drag layer, so the view's centre is mapped into the drag
        // layer's coordinates.
        dragLayer.mapPointToLayer(view, point);
        return point;
    }

    private void touch(long downTime, int action, float x, float y) {
        // Each event has the current time but the gesture's shared down time, and it is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        dragLayer.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(View view) {
        int[] point = center(view);
        // A 50 ms press is shorter than a long press, so lifting the finger counts as a tap.
        touch(press(view, 50), MotionEvent.ACTION_UP, point[0], point[1]);
        idle(100);
    }

    /** Moves a finger across the middle of the page in steps, then lifts it; the pages settle. */
    private void swipe(float fromX, float toX, int steps, long msPerStep) {
        float y = workspace.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= steps; i++) {
            idle(msPerStep);
            // Step i lies i/steps of the way between the two x values. For a width of 360, a swipe
            // from 0.1 to 0.6 of it over 20 steps moves from 36 to 216 in 9-pixel steps.
            touch(down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y);
        }
        touch(down, MotionEvent.ACTION_UP, toX, y);
        settle();
    }

    /** Frames pass: the looper runs and the workspace scrolls as each drawn frame makes it. */
    private void settle() {
        // 1280 ms is 80 frames of 16 ms.
        settleFor(1280);
    }

    /** Down on the view, held until the long press fires; the finger stays down. */
    private long longPress(View view) {
        // 1000 ms is longer than the platform's long-press timeout, so the long press fires while
        // the finger stays down.
        return press(view, 1000);
    }

    /** Down on the middle of the view, held for the given time; returns the down time. */
    private long press(View view, long millis) {
        int[] point = center(view);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, point[0], point[1]);
        idle(millis);
        return down;
    }

    /**
     * The dragging finger moves sideways to edgeX and rests there until the page-turn timer, which
     * runs on the real clock, turns the page (4 s at the most).
     */
    private void holdAtEdge(long down, int[] from, int edgeX) {
        for (int i = 1; i <= 10; i++) {
            // Ten moves bring the finger from its start to edgeX, with 20 ms of looper time
            // between them.
            touch(down, MotionEvent.ACTION_MOVE, from[0] + (edgeX - from[0]) * i / 10, from[1]);
            idle(20);
        }
        int page = workspace.getNextPage();
        // The loop stops as soon as the next page changes. At most 20 passes of 100 ms of real
        // sleep and 100 ms of frames each give the 4 s bound.
        for (int i = 0; i < 20 && workspace.getNextPage() == page; i++) {
            touch(down, MotionEvent.ACTION_MOVE, edgeX, from[1]);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settleFor(100);
        }
        settle();
    }

    /** Like settle, for the given time. */
    private void settleFor(long millis) {
        // Each 16 ms frame runs the looper and then advances the workspace scroll; 400 ms is 25
        // frames.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            workspace.computeScroll();
        }
    }

    /** "screen cellX cellY" of the desktop row with the title, or null when there is none. */
    private String location(String title) {
        // The cursor is closed by try-with-resources, and only the first matching row is read.
        try (Cursor c = launcher.getContentResolver().query(LauncherDbContract.LauncherUris.favoritesUri,
                new String[]{"screen", "cellX", "cellY"}, "title=?", new String[]{title}, null)) {
            return c.moveToFirst() ? c.getLong(0) + " " + c.getInt(1) + " " + c.getInt(2) : null;
        }
    }

    /** The launcher places an app that has no cell, as the app chooser does: page 1 is full. */
    private void addAppOnNewPage(String packageName) {
        // Only the app with the given package is dispatched to the workspace, wrapped in a
        // one-item versioned list. The looper then runs so the new page and cell appear.
        for (AppItemInfo app : SimpleLauncherModel.getInstance(launcher).getSortedApps(1)) {
            if (packageName.equals(app.getComponentName().getPackageName())) {
                ScreenRequest request = new ScreenRequest(12, Request.Scope.WORKSPACE);
                request.setData(null, new VersionedList<ItemInfo>(new ArrayList<>(Collections.singletonList(app))));
                ResponsibilityChainManager.getInstance().dispatch(request);
            }
        }
        idle(200);
    }

    /** A long press on the icon starts edit mode; the finger lifts where it pressed. */
    private void enterEditMode(View icon) {
        int[] point = center(icon);
        // Lifting the finger where it pressed after a long press leaves edit mode on without
        // moving the icon.
        touch(longPress(icon), MotionEvent.ACTION_UP, point[0], point[1]);
        settleFor(400);
    }

    /** Long press on the icon, then the finger moves to the point and lifts there. */
    private void drag(View icon, int[] to) {
        long down = longPress(icon);
        int[] from = center(icon);
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover the straight line from the icon's centre to the target, with 30 ms
            // between them.
            touch(down, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10);
            idle(30);
        }
        // A 300 ms rest, a final move onto the target and then the lift make the drop land on that
        // point.
        idle(300);
        touch(down, MotionEvent.ACTION_MOVE, to[0], to[1]);
        idle(50);
        touch(down, MotionEvent.ACTION_UP, to[0], to[1]);
        settle();
    }
}
