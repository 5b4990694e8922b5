/*
 * Opens a contact shortcut in the system contacts app: launchApp reads the item's URI and contact
 * id and starts an ACTION_VIEW intent for that URI, limited to the com.android.contacts package.
 */
package com.vivo.simplelauncher.ui.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.ui.icon.ItemIcon;
import com.vivo.simplelauncher.util.ContactsUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.PermissionHelper;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

public class ContactPresenter extends IconPresenter {

    public ContactPresenter(Context context, ItemIcon icon) {
        super(context, icon);
    }

    @Override
    public void launchApp() {
        SimpleMainLauncher simpleMainLauncher = SimpleMainLauncher.getInstance();
        if (getItemInfo() instanceof ContactsItemInfo) {
            String strUri = ((ContactsItemInfo) getItemInfo()).getUri();
            long contactId = ((ContactsItemInfo) getItemInfo()).getContactId();
            // The missing-contact check runs only while READ_CONTACTS is granted; a contact not
            // found by its id then gets a toast and no launch. Without the permission, the launch
            // goes ahead unchecked.
            if (PermissionHelper.hasPermission(simpleMainLauncher, Manifest.permission.READ_CONTACTS)
                    && ContactsUtils.isContactMissing(contactId)) {
                Logger.logDebug("ContactPresenter", "sim contact, but has not been updated, just return;");
                Toast.makeText(LauncherApplication.getInstance(),
                        context.getString(R.string.update_sim_contact_note),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = null;
            // A parse exception is logged and leaves uri null, which the next check turns into a
            // silent return.
            try {
                uri = Uri.parse(strUri);
            } catch (Exception e) {
                Logger.logDebugWithError("ContactPresenter", "ex", e);
            }

            if (uri == null) {
                Logger.logDebug("ContactPresenter", "error for uri");
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.contacts");

            try {
                // The activity is started only if one in that package resolves the intent;
                // otherwise nothing happens. Launch exceptions are logged rather than thrown.
                if (intent.resolveActivity(SystemServiceCache.getPackageManager2()) != null) {
                    simpleMainLauncher.startActivity(intent);
                }
            } catch (Exception e) {
                Logger.logDebugWithError("ContactPresenter", "lookup contact error", e);
            }
        } else {
            Logger.logError("ContactPresenter", "erro with info");
        }
    }

}
