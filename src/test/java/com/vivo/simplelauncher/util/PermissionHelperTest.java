package com.vivo.simplelauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.magnifier.MagnifierActivity;
import com.vivo.simplelauncher.ui.MultiContactSelectView;
import com.vivo.simplelauncher.ui.icon.GapIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's answer to a permission request carries the asking job on: the contact selector
 * (1000), the new-contact screen (1001) and the magnifier's camera (1002); a denial stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void contactsGrantGoesOnToTheSelectorOrTheNewContactAndDenialStops() {
        LauncherTestSupport.freshProcess();
        SimpleMainLauncher launcher = LauncherTestSupport.startLauncher().get();
        LauncherTestSupport.installContactsApp();

        chooseInAddContactDialog(launcher, R.id.insert_contacts_text);
        answer(launcher, Manifest.permission.READ_CONTACTS, 1001, false);
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());

        // After a denial the system offers a rationale, so the launcher asks again.
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        chooseInAddContactDialog(launcher, R.id.add_contacts_text);
        answer(launcher, Manifest.permission.READ_CONTACTS, 1000, true);
        LauncherTestSupport.idle(500);
        assertEquals(View.VISIBLE, find(launcher.getWindow().getDecorView(), MultiContactSelectView.class).getVisibility());
        launcher.onBackPressed();
        LauncherTestSupport.idle(500);

        shadowOf(launcher.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        chooseInAddContactDialog(launcher, R.id.insert_contacts_text);
        answer(launcher, Manifest.permission.READ_CONTACTS, 1001, true);
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_INSERT, started.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, started.intent.getData());
    }

    @Test
    public void cameraGrantOpensTheMagnifierCameraAndDenialDoesNot() {
        LauncherTestSupport.freshProcess();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LauncherTestSupport.startLauncher();
        ActivityController<MagnifierActivity> controller = Robolectric.buildActivity(MagnifierActivity.class,
                new Intent("com.vivo.simplelauncher.action.MAGNIFIER_ACTIVITY")).setup();
        MagnifierActivity magnifier = controller.get();

        answer(magnifier, Manifest.permission.CAMERA, 1002, false);
        assertNull(ReflectionHelpers.getField(magnifier, "mCamera"));

        // The user comes back; after a denial the system offers a rationale, so the magnifier asks again.
        shadowOf(magnifier.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        controller.pause().stop().restart().start().resume();
        answer(magnifier, Manifest.permission.CAMERA, 1002, true);
        assertNotNull(ReflectionHelpers.getField(magnifier, "mCamera"));
    }

    /** The system prompts for the permission under the given code; the user answers. */
    private static void answer(Activity activity, String permission, int requestCode, boolean grant) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, prompt.requestCode);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, answer);
    }

    /** Taps the first "+" of the contacts page and picks an entry of the dialog that opens. */
    private static void chooseInAddContactDialog(SimpleMainLauncher launcher, int entryId) {
        find(launcher.getWorkspace().getChildAt(0), GapIcon.class).performClick();
        LauncherTestSupport.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(entryId).performClick();
        LauncherTestSupport.idle(100);
        assertFalse(dialog.isShowing());
    }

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
