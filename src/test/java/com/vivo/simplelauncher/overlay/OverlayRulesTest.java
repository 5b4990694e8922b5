/*
 * Checks the rules beneath the overlays. Cancelling the add dialog leaves the gap empty and
 * usable. Cancelling the uninstall dialog deletes nothing and lets a new dialog open. When every
 * device app carries the system flag, the all-apps list's edit button is disabled and shows no
 * uninstall buttons. Each test reaches the overlays by taps on a launcher built through the shared
 * support helpers.
 */
package com.vivo.simplelauncher.overlay;

import static com.vivo.simplelauncher.overlay.OverlayTestSupport.appRow;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.cell;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.confirmDialog;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.launcher;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.showPage;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.startWithAGap;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.tap;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules under the overlays: cancelled dialogs change nothing, and system apps stay. */
@RunWith(RobolectricTestRunner.class)
public class OverlayRulesTest {

    @Test
    public void cancelledAddKeepsTheGapForTheNextAdd() {
        CellLayout page = startWithAGap();
        tap(page.getChildAtCell(1, 3));
        ListView list = launcher().findViewById(R.id.app_choose_listview);

        tap(appRow(list, "com.example.notes"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waits 500 ms so any delayed work has run before checking that the gap and the unchecked
        // box stay as they were.
        LauncherTestSupport.idle(500);
        assertEquals("+", cell(page, 1, 3));
        assertFalse(((CheckBox) appRow(list, "com.example.notes").findViewById(R.id.app_icon_checkbox)).isChecked());

        // The same row can still be added after a cancel.
        tap(appRow(list, "com.example.notes"));
        confirmDialog();
        waitFor("notes at the gap", () -> "com.example.notes".equals(cell(page, 1, 3)));
    }

    @Test
    public void cancelledUninstallKeepsTheAppAndLetsTheUserAskAgain() {
        LauncherTestSupport.startLauncher();
        tap(showPage(1).getChildAtCell(0, 1));
        ListView list = launcher().findViewById(R.id.all_app_listview);
        // The title's right button enters edit mode, which shows the uninstall buttons.
        tap(((BbkTitleView) launcher().findViewById(R.id.all_app_title)).getRightButton());

        tap(appRow(list, "com.example.notes").findViewById(R.id.app_uninstall));
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherTestSupport.idle(500);
        // Runs any pending uninstall callbacks, so a removal started by the cancel would show up
        // among the deleted packages; the set must stay empty.
        shadowOf(launcher().getPackageManager()).doPendingUninstallCallbacks();
        assertTrue(shadowOf(launcher().getPackageManager()).getDeletedPackages().isEmpty());

        tap(appRow(list, "com.example.notes").findViewById(R.id.app_uninstall));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A new dialog opens, unlike the toast when a removal is already running in
        // OverlayJobsTest.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // Cancels the second dialog as well, so no removal is left pending.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherTestSupport.idle(100);
    }

    @Test
    public void withOnlySystemAppsTheAllAppsListCannotBeEdited() {
        // The device is prepared and each of its apps flagged as a system app before the launcher
        // activity is built, so the launcher loads them with the flag already set.
        LauncherTestSupport.prepareDevice();
        for (String[] app : LauncherTestSupport.DEVICE_APPS) {
            shadowOf(LauncherTestSupport.app().getPackageManager()).getInternalMutablePackageInfo(app[0])
                    .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        LauncherTestSupport.giveConsent();
        // Builds the activity, waits for its load and gives the window focus.
        ActivityController<SimpleMainLauncher> controller = Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();
        controller.windowFocusChanged(true);

        tap(showPage(1).getChildAtCell(0, 1));
        ListView list = launcher().findViewById(R.id.all_app_listview);
        View edit = ((BbkTitleView) launcher().findViewById(R.id.all_app_title)).getRightButton();
        assertFalse(edit.isEnabled());
        // Tapping the disabled button leaves the rows without uninstall buttons.
        tap(edit);
        assertEquals(View.GONE, appRow(list, "com.example.notes").findViewById(R.id.app_uninstall).getVisibility());
    }
}
