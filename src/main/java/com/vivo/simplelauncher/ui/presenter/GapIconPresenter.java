/*
 * Controls a gap icon, a placeholder slot that offers to be filled with an app or a contact.
 * bindGapInfo attaches the item and, by its item type, sets the label and a click listener: type
 * 32 leads to the app chooser and type 41 to the add-contact dialog. Both paths first hand the
 * gap's item info to a shared holder (AppChooseListView or ContactChangedManager), then ask the
 * launcher to open the matching view. READ_CONTACTS is requested on demand, and a preference flag
 * records that it was asked for before.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.changed.contactchanged.ContactChangedManager;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.ui.AppChooseListView;
import com.vivo.simplelauncher.ui.icon.GapIcon;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.PermissionHelper;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;

/**
 * 垫底按钮Presenter
 */
public class GapIconPresenter extends IconPresenter {

    private static final String TAG = "SimpleLauncher.GapIconPresenter";

    /**
     * Dialog currently built, or null. It is reused across calls until dismissed; the dismiss
     * listener then clears it so the next call builds a new one.
     */
    private AlertDialog dialog = null;
    /**
     * Holds a boolean, keyed by the READ_CONTACTS permission name, that becomes true once the
     * permission has been requested.
     */
    private SharedPreferences prefs;

    public GapIconPresenter(Context context, GapIcon gapIcon) {
        super(context, gapIcon);
        // Clears three inherited flags. Clicks on the gap go through the listener installed by
        // setupClickListener instead.
        this.clickEnabled = false;
        this.animateOnStateChange = false;
        this.enabled = false;
        prefs = LauncherUtils.getPrefs(context);
    }

    /**
     * Picks the listener by item type: 32 gets AddAppClickListener and 41 gets
     * AddContactClickListener. Any other type is logged and leaves the icon's current listener in
     * place. The item info must be non-null, which bindGapInfo ensures.
     */
    private void setupClickListener() {
        int itemType = getItemInfo().getItemType();
        View.OnClickListener ocl = null;
        switch (itemType) {
            case 32:
                ocl = new AddAppClickListener();
                break;

            case 41:
                ocl = new AddContactClickListener();
                break;

            default:
                Logger.logDebug(TAG, "error type.");
                break;
        }

        if (ocl != null) {
            ((GapIcon) getIcon()).setOnClickListener(ocl);
        }
    }

    /**
     * Both known types get the same string resource as title; other types keep their existing
     * title. The string is read through the launcher instance.
     */
    private void setupLabel() {
        CharSequence text = null;
        int itemType = getItemInfo().getItemType();
        SimpleMainLauncher simpleMainLauncher = SimpleMainLauncher.getInstance();
        switch (itemType) {
            case 32:
            case 41:
                text = simpleMainLauncher.getString(R.string.all_app_app_btn_text);
                break;

            default:
                Logger.logDebug(TAG, "error type.");
                break;
        }

        if (text != null) {
            getItemInfo().getAttributes().setTitle(text, 0);
        }
    }

    /**
     * The info is stored even when null, but listener and label are set up only for a non-null
     * one. Binding null therefore leaves the previous listener on the icon.
     */
    public void bindGapInfo(DefaultItemInfo gapInfo) {

        super.setItemInfo(gapInfo);

        if (gapInfo != null) {
            setupClickListener();
            setupLabel();
        }
    }

    @Override
    public void setLocked(boolean isLocked) {
        super.setLocked(isLocked);

        // Pressed feedback is dropped when locking, so the icon is not left drawn as pressed.
        if (isLocked) {
            icon.clearPressedState();
        }
    }

    /**
     * Hides the gap while focused and shows it otherwise. During a drag, with the launcher not
     * stopped, alpha fades over 300 ms (1 to 0 on focus, 0 to 1 on losing it). Otherwise alpha is
     * set at once.
     */
    @Override
    public void onFocusChanged(boolean focused) {
        boolean isAnimate = this.dragging && !SimpleMainLauncher.getInstance().isStopped();

        icon.clearAnimation();

        if (isAnimate) {
            ObjectAnimator animator = null;
            if (focused) {
                animator = ObjectAnimator.ofFloat(icon, "alpha", new float[]{1f, 0f});
            } else {
                animator = ObjectAnimator.ofFloat(icon, "alpha", new float[]{0f, 1f});
            }
            animator.setDuration(300);
            animator.start();
        } else {
            if (focused) {
                icon.setAlpha(0f);
            } else {
                icon.setAlpha(1f);
            }
        }
    }

    /**
     * Returns early when the launcher is missing or finishing. Otherwise it publishes this gap to
     * ContactChangedManager on every call and builds the dialog only if none is held. It then
     * registers the dialog with the launcher's showing dialogs and shows it through the styled
     * helper.
     */
    public void showAddContactDialog() {
        SimpleMainLauncher simpleMainLauncher = SimpleMainLauncher.getInstance();
        if (simpleMainLauncher == null || simpleMainLauncher.isFinishing()) {
            Logger.logDebug(TAG, "launcher is null, or launcher is finishing!");
            return;
        }
        ContactChangedManager.getInstance().setGapInfo((DefaultItemInfo) getItemInfo());
        if (dialog == null) {

            // Both layouts must contain insert_contacts_text and add_contacts_text, which are
            // dereferenced below.
            int layoutId = SimpleUtilities.isRomVersion13OrLater() //
                ? R.layout.dlg_add_contact_os2 : R.layout.dlg_add_contact;
            LayoutInflater inflater = LayoutInflater.from(simpleMainLauncher);
            View dialogView = inflater.inflate(layoutId, null);

            TextView insert_contacts_text = dialogView.findViewById(R.id.insert_contacts_text);
            TextView add_contacts_text = dialogView.findViewById(R.id.add_contacts_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(simpleMainLauncher)
                    .setView(dialogView);
            builder.setNeutralButton(R.string.dlg_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();

            dialog.setCanceledOnTouchOutside(true);

            // Shared by both options. With READ_CONTACTS granted, insert opens the system insert
            // screen for result 100, and pick opens the launcher's contact selector. If the
            // permission was asked for before and no rationale should be shown, a permission
            // dialog appears instead. Otherwise the permission is requested (1001 for insert, 1000
            // for pick), permissionPending is set and the flag is saved. Every click dismisses the
            // dialog.
            android.view.View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    Logger.logDebug(TAG, "on Click..");
                    SimpleMainLauncher simpleMainLauncher = SimpleMainLauncher.getInstance();
                    if (v.getId() == R.id.insert_contacts_text) {
                        Logger.logDebug(TAG, "go to insert contract..");
                        if (PermissionHelper.hasPermission(simpleMainLauncher, Manifest.permission.READ_CONTACTS)) {
                            final Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            // Launched only when some activity resolves the insert intent. Launch
                            // failures are logged, not thrown.
                            if (simpleMainLauncher != null && i.resolveActivity(SystemServiceCache.getPackageManager2()) != null) {
                                try {
                                    simpleMainLauncher.startActivityForResult(i, 100);
                                } catch (ActivityNotFoundException e) {
                                    if (Logger.logEnabled) {
                                        Logger.logErrorWithError(TAG,
                                                "Unable to launch.  intent=" + i, e);
                                    }
                                } catch (SecurityException e) {
                                    if (Logger.logEnabled) {
                                        Logger.logErrorWithError(TAG,
                                                "Launcher does not have the permission to launch " + i
                                                        + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                                                        + "or use the exported attribute for this activity. " + "intent=" + i, e);
                                    }
                                }
                            } else {
                                Logger.logDebug(TAG, "launcher is " + simpleMainLauncher);
                            }
                        } else if (prefs.getBoolean(Manifest.permission.READ_CONTACTS, false)
                                && !PermissionHelper.shouldShowRationale(simpleMainLauncher, Manifest.permission.READ_CONTACTS)) {
                            PermissionHelper.showPermissionDialog(simpleMainLauncher, Manifest.permission.READ_CONTACTS);
                        } else {
                            simpleMainLauncher.permissionPending = true;
                            PermissionHelper.requestPermissions(simpleMainLauncher, new String[]{Manifest.permission.READ_CONTACTS},
                                    1001);
                            prefs.edit().putBoolean(Manifest.permission.READ_CONTACTS, true).apply();
                        }

                    } else if (v.getId() == R.id.add_contacts_text) {
                        Logger.logDebug(TAG, "go to pick contract..");
                        if (PermissionHelper.hasPermission(simpleMainLauncher, Manifest.permission.READ_CONTACTS)) {
                            simpleMainLauncher.openContactSelectView();
                        } else if (prefs.getBoolean(Manifest.permission.READ_CONTACTS, false)
                                && !PermissionHelper.shouldShowRationale(simpleMainLauncher, Manifest.permission.READ_CONTACTS)) {
                            PermissionHelper.showPermissionDialog(simpleMainLauncher, Manifest.permission.READ_CONTACTS);
                        } else {
                            simpleMainLauncher.permissionPending = true;
                            PermissionHelper.requestPermissions(simpleMainLauncher, new String[]{Manifest.permission.READ_CONTACTS},
                                    1000);
                            prefs.edit().putBoolean(Manifest.permission.READ_CONTACTS, true).apply();
                        }
                    }
                    dialog.dismiss();
                }
            };

            insert_contacts_text.setOnClickListener(onClickListener);
            add_contacts_text.setOnClickListener(onClickListener);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    // Drops the launcher's record of the dialog, then clears the field so the next
                    // call creates a fresh one.
                    SimpleMainLauncher.getInstance().removeShowingDialog(dialog);

                    GapIconPresenter.this.dialog = null;
                }
            });
        }

        simpleMainLauncher.addShowingDialog(dialog);

        SimpleUtilities.showStyledDialog(dialog);
    }

    /**
     * Stores the gap in AppChooseListView's static holder only when the item is a DefaultItemInfo,
     * then opens the list and records a report event. A null or finishing launcher stops it before
     * anything is stored.
     */
    public void showAppChooser() {

        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        if (launcher == null || launcher.isFinishing()) {
            Logger.logDebug(TAG, "launcher is null, or launcher is finishing!");
            return;
        }

        if (getItemInfo() instanceof DefaultItemInfo) {
            AppChooseListView.setGapInfo((DefaultItemInfo) getItemInfo());
        }
        launcher.openAppChooseListView();
        DataReportHelper.getInstance(launcher).traceEvent(DataReportHelper.themeEvent);
    }

    private class AddContactClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Logger.logDebug(TAG, "click add contacts icon");

            // Records the click, then shows the dialog. Any exception is logged so it does not
            // escape the click handler.
            try {
                // 数据上报[增加按钮点击事件]
                DataReportHelper.getInstance(LauncherApplication.getInstance()).traceEvent(DataReportHelper.dockEvent);
                showAddContactDialog();
            } catch (Exception e1) {
                Logger.logErrorWithError(TAG, "ex", e1);
            }
        }
    }

    private class AddAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Logger.logDebug(TAG, "click add app icon.");
            // Exceptions from opening the chooser are logged rather than propagated out of the
            // click.
            try {
                showAppChooser();
            } catch (Exception e1) {
                Logger.logErrorWithError(TAG, "ex", e1);
            }
        }
    }
}
