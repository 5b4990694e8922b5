/*
 * Wraps the platform's permission calls and resumes the job that asked once every requested
 * permission is granted. A caller requests with one of the private request codes, and the
 * activity's result is passed to onRequestPermissionsResult, which maps that code back to the job.
 * When the system stops showing its own prompt, showPermissionDialog sends the user to the app's
 * details screen in Settings instead. Results with any other request code are logged and ignored.
 */
package com.vivo.simplelauncher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.magnifier.MagnifierActivity;

/**
 * Runtime permissions: checks, requests, the dialog that leads to the app's settings once the
 * system no longer asks, and carrying on with the job after a grant.
 */
public final class PermissionHelper {
    private static final String TAG = "SimpleLauncher.PermissionHelper";

    /** Pick contacts for the contacts page. */
    private static final int REQUEST_PICK_CONTACTS = 1000;
    /** Insert a new contact for a gap. */
    private static final int REQUEST_INSERT_CONTACT = 1001;
    /** Open the magnifier's camera. */
    private static final int REQUEST_CAMERA = 1002;

    private PermissionHelper() {
    }

    /**
     * A null context reads as not granted rather than failing.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Names the permission and offers the app's details screen in Settings, where it can be
     * granted by hand.
     */
    public static void showPermissionDialog(final Activity activity, String permission) {
        // Falls back to the raw permission string when the system has no entry for that name.
        CharSequence label = permission;
        try {
            PackageManager pm = activity.getPackageManager();
            label = pm.getPermissionInfo(permission, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarn(TAG, "no label for " + permission);
        }
        new AlertDialog.Builder(activity)
                .setMessage(label)
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI opens the details screen for this app in particular, not
                        // the general app list.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // If no screen handles the intent, the failure is only logged and the
                        // dialog still closes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger.logErrorWithError(TAG, "no settings screen", e);
                        }
                    }
                })
                .setNegativeButton(R.string.dlg_cancle, null)
                .show();
    }

    /**
     * On a grant, the job that asked goes on: the magnifier opens its camera, the launcher opens
     * the contact picker, or the new-contact screen starts for result 100.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty or null result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        // Stops at the first denial: for {GRANTED, DENIED} the loop sets granted to false at index
        // 1 and exits.
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        Logger.logDebug(TAG, "request " + requestCode + " granted: " + granted);
        if (!granted) {
            return;
        }
        switch (requestCode) {
            // The job resumes only in the activity type that can perform it; the same code coming
            // back to any other activity does nothing.
            case REQUEST_CAMERA:
                if (activity instanceof MagnifierActivity) {
                    ((MagnifierActivity) activity).openCamera();
                }
                break;
            case REQUEST_PICK_CONTACTS:
                if (activity instanceof SimpleMainLauncher) {
                    ((SimpleMainLauncher) activity).openContactSelectView();
                }
                break;
            case REQUEST_INSERT_CONTACT:
                Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // Checked first so that a device with no contacts editor just skips the launch.
                if (insert.resolveActivity(activity.getPackageManager()) != null) {
                    try {
                        // The new contact's outcome comes back to this activity's onActivityResult
                        // under request code 100.
                        activity.startActivityForResult(insert, 100);
                    } catch (ActivityNotFoundException | SecurityException e) {
                        Logger.logErrorWithError(TAG, "Unable to launch. intent=" + insert, e);
                    }
                }
                break;
            default:
                break;
        }
    }
}
