/*
 * Drives the launcher's three overlays with simulated taps under Robolectric: the app chooser
 * behind a "+" gap, the contact dialog and selector behind a contact gap, and the all-apps list
 * with its edit mode. Each test starts its own launcher through the shared support helpers. It
 * then checks the overlay's visibility, its rows and the home page cells. It polls with waitFor
 * wherever the launcher finishes work later or by animation. The private helpers turn the rows on
 * screen into one string, so a whole list can be compared in a single assertion.
 */
package com.vivo.simplelauncher.overlay;

import static com.vivo.simplelauncher.overlay.OverlayTestSupport.addContact;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.ui.CellLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The overlays' jobs from the launcher's start: app chooser, contacts gap and all-apps list. */
@RunWith(RobolectricTestRunner.class)
public class OverlayJobsTest {

    @Test
    public void appChooserAddsAndRemovesDesktopApps() {
        // startWithAGap leaves a "+" at cell 1,3 of page 1, where the camera was, and tapping that
        // gap opens the chooser.
        CellLayout page = startWithAGap();
        tap(page.getChildAtCell(1, 3));
        View chooser = launcher().findViewById(R.id.app_choose_listview);
        ListView list = (ListView) chooser;
        // The list's parent is the overlay container, and its visibility is what opens and closes
        // the chooser.
        assertEquals(View.VISIBLE, ((View) chooser.getParent()).getVisibility());
        // Each entry is a package and its checkbox; a checked box stands for an app on the
        // desktop, so here only messages is checked.
        assertEquals("[com.android.camera false, com.android.mms true, com.example.notes false]", rows(list));
        // The rows must have loaded their icons, not only their packages.
        assertNotNull(((ImageView) appRow(list, "com.example.notes").findViewById(R.id.app_icon)).getDrawable());

        // Tapping an unchecked row asks to add it, and confirming puts the app into the gap and
        // checks its box.
        tap(appRow(list, "com.example.notes"));
        confirmDialog();
        waitFor("notes at the gap", () -> "com.example.notes".equals(cell(page, 1, 3)));
        assertEquals("[com.android.camera false, com.android.mms true, com.example.notes true]", rows(list));

        // Tapping a checked row asks to remove that app instead; once confirmed, its cell at 0,3
        // turns into a gap and its box clears.
        tap(appRow(list, "com.android.mms"));
        confirmDialog();
        waitFor("messages off the desktop", () -> "+".equals(cell(page, 0, 3)));
        assertEquals("[com.android.camera false, com.android.mms false, com.example.notes true]", rows(list));

        // The title's left button closes the chooser; the new gap at 0,3 then reopens it, and the
        // back key closes it as well.
        tap(((BbkTitleView) launcher().findViewById(R.id.app_choose_bbktitle)).getLeftButton());
        waitFor("the list to close", () -> ((View) chooser.getParent()).getVisibility() == View.GONE);
        tap(page.getChildAtCell(0, 3));
        assertEquals(View.VISIBLE, ((View) chooser.getParent()).getVisibility());
        launcher().onBackPressed();
        waitFor("back to close the list", () -> ((View) chooser.getParent()).getVisibility() == View.GONE);
    }

    @Test
    public void contactsGapInsertsANewContactAndPicksOneFromTheSelector() {
        // The contacts app is installed and three contacts saved before page 0 shows; their names,
        // a number and mixed case, test the selector's order.
        LauncherTestSupport.startLauncher();
        SimpleMainLauncher launcher = launcher();
        LauncherTestSupport.installContactsApp();
        addContact("Bob");
        addContact("alice");
        addContact("42");
        CellLayout page = showPage(0);

        // Tapping the gap at 0,0 opens a dialog with two rows: insert a new contact or pick one.
        tap(page.getChildAtCell(0, 0));
        TextView insertRow = ShadowAlertDialog.getLatestDialog().findViewById(R.id.insert_contacts_text);
        assertEquals("Add a contact", insertRow.getText().toString());
        tap(insertRow);
        // Inserting needs READ_CONTACTS, so the launcher first asks with request code 1001, and
        // the test grants it and answers as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        launcher.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only after the grant does the launcher start the insert screen for a result, with
        // request code 100.
        ShadowActivity.IntentForResult insert = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        assertEquals(100, insert.requestCode);
        Uri dave = addContact("Dave");
        // The result carries Dave's contact uri, and that contact is what lands in the gap.
        shadowOf(launcher).receiveResult(insert.intent, Activity.RESULT_OK, new Intent().setData(dave));
        waitFor("Dave at the gap", () -> "Dave".equals(cell(page, 0, 0)));

        // The pick row opens the full-screen selector list instead of another screen.
        tap(page.getChildAtCell(0, 1));
        TextView pickRow = ShadowAlertDialog.getLatestDialog().findViewById(R.id.add_contacts_text);
        assertEquals("Pick from contacts", pickRow.getText().toString());
        tap(pickRow);
        ListView list = launcher.findViewById(R.id.listview);
        // Four rows once loaded: the three saved earlier and Dave.
        waitFor("the contacts", () -> list.getChildCount() == 4);
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        // Expected order: the number first, then names regardless of case; Dave is checked because
        // he already sits on the page.
        assertEquals("[42 false, alice false, Bob false, Dave true]", contactRows(list));
        // Child 2 is Bob; picking him fills cell 0,1 and closes the selector.
        tap(list.getChildAt(2));
        waitFor("Bob at the gap", () -> "Bob".equals(cell(page, 0, 1)));
        waitFor("the selector to close", () -> ((View) list.getParent()).getVisibility() == View.GONE);
    }

    @Test
    public void allAppsListLaunchesAppsAndUninstallsInEditMode() {
        // Installs one of the launcher's own activities as an app, so the list gets a row for the
        // launcher's package.
        LauncherTestSupport.installApp("com.vivo.simplelauncher", "com.vivo.simplelauncher.magnifier.MagnifierActivity", "Magnifier");
        LauncherTestSupport.startLauncher();
        SimpleMainLauncher launcher = launcher();
        CellLayout page = showPage(1);
        // Cell 0,1 of page 1 holds the tile that opens the all-apps list.
        tap(page.getChildAtCell(0, 1));
        ListView list = launcher.findViewById(R.id.all_app_listview);
        View allApps = (View) list.getParent();
        assertEquals(View.VISIBLE, allApps.getVisibility());
        // Apps that are not on the desktop come first.
        assertEquals("com.example.notes", appRows(list).get(0));
        // Five rows in all.
        assertEquals(5, appRows(list).size());

        // A tap launches the app: the camera starts by its package, while the launcher's own row
        // starts the magnifier by action.
        tap(appRow(list, "com.android.camera"));
        assertEquals("com.android.camera", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        tap(appRow(list, "com.vivo.simplelauncher"));
        assertEquals("com.vivo.simplelauncher.action.MAGNIFIER_ACTIVITY", shadowOf(launcher).getNextStartedActivity().getAction());

        BbkTitleView title = launcher.findViewById(R.id.all_app_title);
        // The edit button is enabled here; OverlayRulesTest shows it disabled when every app is a
        // system app.
        assertTrue(title.getRightButton().isEnabled());
        tap(title.getRightButton());
        // In edit mode the launcher's own row shows no uninstall button.
        assertEquals(View.GONE, appRow(list, "com.vivo.simplelauncher").findViewById(R.id.app_uninstall).getVisibility());
        tap(appRow(list, "com.example.notes").findViewById(R.id.app_uninstall));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation dialog names the app by its label, not its package.
        assertTrue(((TextView) dialog.findViewById(R.id.uninstall_dialog_title)).getText().toString().contains("Notes"));
        // Confirming starts the removal, which ends only once the package manager calls back.
        confirmDialog();
        // While that removal runs, a second request only tells the user so.
        tap(appRow(list, "com.example.notes").findViewById(R.id.app_uninstall));
        // The dialog from before is still the latest one, so no second dialog was shown.
        assertEquals(dialog, ShadowAlertDialog.getLatestDialog());
        assertEquals(launcher.getString(R.string.toast_message_uninstall_app), ShadowToast.getTextOfLatestToast());
        // The package manager deletes the package and tells the launcher, as the system does.
        PackageManager pm = launcher.getPackageManager();
        // Each poll runs the shadow package manager's pending uninstall callbacks until notes
        // appears among the deleted packages.
        waitFor("the package deleted", () -> {
            shadowOf(pm).doPendingUninstallCallbacks();
            return shadowOf(pm).getDeletedPackages().contains("com.example.notes");
        });
        // Only this LauncherApps notice makes the list drop the row.
        shadowOf(launcher.getSystemService(LauncherApps.class)).notifyPackageRemoved("com.example.notes");
        waitFor("notes to leave the list", () -> !appRows(list).contains("com.example.notes"));

        // The first back press only leaves edit mode: the list stays visible and the uninstall
        // buttons are hidden again.
        launcher.onBackPressed();
        LauncherTestSupport.idle(100);
        assertEquals(View.VISIBLE, allApps.getVisibility());
        assertEquals(View.GONE, appRow(list, "com.android.camera").findViewById(R.id.app_uninstall).getVisibility());
        launcher.onBackPressed();
        // Opened again (as the All apps icon does) while it slides away, the list stays open and
        // in place.
        launcher.openAllAppsView();
        // After 500 ms the reopened list is still visible and back at translation 0, not partway
        // through the slide.
        LauncherTestSupport.idle(500);
        assertEquals(View.VISIBLE, allApps.getVisibility());
        assertEquals(0f, allApps.getTranslationY(), 0f);
        launcher.onBackPressed();
        waitFor("the list to close", () -> allApps.getVisibility() == View.GONE);
        // The final back press closes the list and does not finish the launcher.
        assertFalse(launcher.isFinishing());
    }

    /** Each app row: package and whether its box is checked. */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (String pkg : appRows(list)) {
            rows.add(pkg + " " + ((CheckBox) appRow(list, pkg).findViewById(R.id.app_icon_checkbox)).isChecked());
        }
        return rows.toString();
    }

    /**
     * Reads the adapter item at each visible child's position, offset by the first visible
     * position, so only rows on screen count; items that are not apps are skipped.
     */
    private static List<String> appRows(ListView list) {
        List<String> packages = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof AppItemInfo) {
                packages.add(((AppItemInfo) item).getPackageName());
            }
        }
        return packages;
    }

    /**
     * Reads the name and checkbox from each child view directly, in screen order.
     */
    private static String contactRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.contact_name)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.contact_checkbox)).isChecked());
        }
        return rows.toString();
    }
}
