/*
 * Starts the launcher in a fresh process, opens the dialog shown by the first page's gap icon, and
 * chooses to add contacts there. It then answers the permission prompt that follows, under request
 * code 1000, as the system would. The test passes when that answer carries on to the multi-contact
 * selector. The recursive find locates both the icon and the selector in the view tree.
 */
package com.vivo.simplelauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.MultiContactSelectView;
import com.vivo.simplelauncher.ui.icon.GapIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The system's answer to a permission request carries the asking job on: here the contact
 * selector (1000). The new-contact screen (1001) and the magnifier's camera (1002) are covered by
 * the overlay and magnifier tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void contactsGrantGoesOnToTheSelector() {
        LauncherTestSupport.freshProcess();
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();

        // The first GapIcon of the first workspace page, searched depth-first, opens the dialog
        // that getLatestDialog then returns.
        find(launcher.getWorkspace().getChildAt(0), GapIcon.class).performClick();
        LauncherTestSupport.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.add_contacts_text).performClick();
        LauncherTestSupport.idle(100);
        // Choosing to add contacts must close the dialog before the permission prompt starts.
        assertFalse(dialog.isShowing());

        // The system prompts for the permission under 1000; the user grants it.
        ShadowActivity.IntentForResult prompt = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(1000, prompt.requestCode);
        // The grant is made on the application first, so a later permission check sees it too. The
        // extras repeat the same answer in the form the system's request-permissions result uses.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        // The answer goes back on the prompt's own intent, so the activity treats it as the result
        // of request 1000.
        shadowOf(launcher).receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        LauncherTestSupport.idle(500);
        // The search starts at the decor view, so the selector is found wherever it is attached in
        // the window. If none exists, find returns null and the test fails here.
        assertEquals(View.VISIBLE, find(launcher.getWindow().getDecorView(), MultiContactSelectView.class).getVisibility());
    }

    /**
     * Depth-first, pre-order: the view itself wins if it matches, then children in index order.
     * Non-groups skip the loop through its condition, and null means no match anywhere below.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
