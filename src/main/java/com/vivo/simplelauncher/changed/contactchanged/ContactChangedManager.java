/*
 * Turns contact events into ContactChangeTask objects and hands them to ChangedManager. A single
 * shared instance registers ContactReceiver for two contact broadcasts. handleContactUri resolves
 * a contact URI's id, then on a background executor fills in photo, name and hash id before
 * queuing an add. That add uses a stored DefaultItemInfo, set through setAddCallback or
 * setGapInfo, as its target screen and cell, and clears it afterwards; without one the task
 * carries code 4 instead of 1. Bulk removals, bulk refreshes and removal by person id copy items
 * into a fresh VersionedList and queue tasks with code 2 or 3.
 */
package com.vivo.simplelauncher.changed.contactchanged;

import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.changed.BackgroundExecutor;
import com.vivo.simplelauncher.changed.ChangedManager;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.ItemLocation;
import com.vivo.simplelauncher.util.ContactsUtils;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.ffpm.FfpmCollectHelper;

public class ContactChangedManager {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private volatile static ContactChangedManager instance = null;

    /**
     * Target slot for the next single-contact add. It is written by setAddCallback or setGapInfo
     * and is read and reset to null on the background executor thread.
     */
    private DefaultItemInfo addCallback = null;

    private ContactChangedManager() {

    }

    public static ContactChangedManager getInstance() {
        if (null == instance) {
            synchronized (ContactChangedManager.class) {
                // Second check inside the lock, so two threads that both saw null cannot each
                // create an instance.
                if (null == instance) {
                    instance = new ContactChangedManager();
                }
            }
        }
        return instance;
    }

    public void registerContactReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.providers.contacts.ACTION_PHONE_DATA_CHANGED");
        intentFilter.addAction("com.vivo.contacts.ACTION_SIM_COUNT_CHECKED_COMPLETE");
        ContactReceiver mReceiver = ContactReceiver.getInstance();
        // 注册监听
        Context context = LauncherApplication.getInstance();
        // Registers on the application context, so the registration does not depend on any
        // activity's lifetime.
        context.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Does nothing when the receiver is not registered.
     */
    public void unregisterContactReceiver() {
        try {
            LauncherApplication.getInstance().unregisterReceiver(ContactReceiver.getInstance());
        } catch (IllegalArgumentException e) {
            Logger.debug("SimpleLauncher.ContactChangedManager", "contact receiver was not registered.");
        }
    }

    /**
     * The item is built from the full URI string before the id is checked. parseId reads the last
     * path segment, for example a URI ending in /42 gives 42.
     */
    public void handleContactUri(Uri uri) {
        ContactsItemInfo itemInfo = new ContactsItemInfo(uri.toString());
        long id;
        // parseId throws UnsupportedOperationException for a non-hierarchical URI and
        // NumberFormatException when the last segment is not a number; both are mapped to -1.
        try {
            id = ContentUris.parseId(uri);
        } catch (UnsupportedOperationException e) {
            Logger.logException("SimpleLauncher.ContactChangedManager", "parseId error: ", e);
            id = -1;
        } catch (NumberFormatException e) {
            Logger.logException("SimpleLauncher.ContactChangedManager", "parseId error: ", e);
            id = -1;
        }

        // -1 also covers a URI with no path segment, for which parseId itself returns -1; no add
        // is scheduled in any of these cases.
        if (id == -1) {
            Logger.error("SimpleLauncher.ContactChangedManager", "id is illegal.  ");
            FfpmCollectHelper.getInstance().recordTroubleWithExData(1,
                    1, "10016_4", 1, "id is illegal.");
            return;
        }

        addContactToWorkspace(id, itemInfo);
    }

    // 添加联系人到桌面
    private void addContactToWorkspace(final long personId, final ContactsItemInfo contactsItemInfo) {
        // Photo, name and hash lookups query the contacts provider, so they run on the background
        // executor rather than the caller's thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Snapshot of the field; the same object decides both the location and the change
                // code below.
                DefaultItemInfo addCallback = getAddCallback();
                Logger.debug("SimpleLauncher.ContactChangedManager" , "add contact: personId: " + personId);
                Bitmap icon = ContactsUtils.getContactPhoto(LauncherApplication.getInstance(), personId);
                String name = ContactsUtils.getContactName(LauncherApplication.getInstance(), personId);
                // With an empty name nothing is queued, and the stored callback is left in place
                // for the next add.
                if (TextUtils.isEmpty(name)) {
                    Logger.debug("SimpleLauncher.ContactChangedManager" , "name or hashId is invalid, can't add it to workspace.");
                    return;
                }

                contactsItemInfo.getAttributes().setIcon(icon, 0L);
                contactsItemInfo.getAttributes().setTitle(name, 0L);
                contactsItemInfo.getLocation().setContainer(-100L, 0L);
                contactsItemInfo.getAttributes().setHashId(ContactsUtils.getContactHashId(LauncherApplication.getInstance(), personId));
                // With a callback the item takes that callback's screen and cell; without one its
                // screen and cell are left unset here.
                if (addCallback != null) {
                    ItemLocation locationInfo = addCallback.getLocation();
                    Logger.debug("SimpleLauncher.ContactChangedManager", "locationInfo: " + locationInfo);
                    contactsItemInfo.getLocation().setScreenAndCell(locationInfo.getScreen(), locationInfo.getCell(), 0L);
                }

                VersionedList changedContactsList = new VersionedList();
                changedContactsList.add(contactsItemInfo, 0L);
                // Code 1 means an add into the given slot; code 4 is used when no slot was
                // supplied.
                ContactChangeTask task = new ContactChangeTask(changedContactsList, addCallback != null ? 1 : 4);
                ChangedManager.getInstance(LauncherApplication.getInstance()).addTask(task);
                // Cleared after queuing, so a later add does not reuse the same slot.
                setAddCallback(null);
            }
        };

        BackgroundExecutor.getInstance().execute(runnable);
    }

    /**
     * Queues the items with change code 3, the same code used for refreshes. A null or empty list
     * only logs and queues nothing.
     */
    public void handleContactsAdded(VersionedList<ContactsItemInfo> contactsList) {
        if (contactsList == null || contactsList.isEmpty()) {
            Logger.debug("SimpleLauncher.ContactChangedManager", "contactsList is null or empty.");
            return;
        }

        // The task gets its own list holding the same item references, added with version 0.
        VersionedList changedContactsList = new VersionedList();
        for (int i = 0; i < contactsList.size(); i++) {
            changedContactsList.add(contactsList.get(i), 0L);
        }

        ContactChangeTask task = new ContactChangeTask(changedContactsList, 3);
        ChangedManager.getInstance(LauncherApplication.getInstance()).addTask(task);
    }

    /**
     * Same copying as above, but with change code 2 for removal. A null or empty list queues
     * nothing.
     */
    public void handleContactsRemoved(VersionedList<ContactsItemInfo> contactsList) {
        if (contactsList == null || contactsList.isEmpty()) {
            Logger.debug("SimpleLauncher.ContactChangedManager", "contactsList is null or empty.");
            return;
        }

        VersionedList changedContactsList = new VersionedList();
        for (int i = 0; i < contactsList.size(); i++) {
            changedContactsList.add(contactsList.get(i), 0L);
        }

        ContactChangeTask task = new ContactChangeTask(changedContactsList, 2);
        ChangedManager.getInstance(LauncherApplication.getInstance()).addTask(task);
    }

    public DefaultItemInfo getAddCallback() {
        return addCallback;
    }

    public void setAddCallback(DefaultItemInfo addCallback) {
        this.addCallback = addCallback;
    }

    /**
     * Same effect as setAddCallback: the gap becomes the slot for the next handleContactUri add.
     */
    public void setGapInfo(DefaultItemInfo gapInfo) {
        setAddCallback(gapInfo);
    }

    /**
     * Collects every shortcut in the model whose contact id matches, so one person with several
     * shortcuts yields several items.
     */
    public void handleContactDeleted(Long personId) {
        Context context = LauncherApplication.getInstance();
        SimpleLauncherModel launcherModel = SimpleLauncherModel.getInstance(context);

        VersionedList contacts = launcherModel.getContactCollection();
        VersionedList contactsOfDeletedId = new VersionedList();
        for (int i = 0; i < contacts.size(); i++) {
            ContactsItemInfo contactItem = (ContactsItemInfo) contacts.get(i);
            // Comparing the Long with the item's id unboxes personId, so a null argument throws
            // NullPointerException here.
            if (personId == contactItem.getContactId()) {
                contactsOfDeletedId.add(contacts.get(i), 0L);
            }
        }

        // When nothing matches, a trouble record is made, but a removal task with an empty list is
        // still queued.
        if (contactsOfDeletedId.isEmpty()) {
            FfpmCollectHelper.getInstance().recordTroubleWithReason(1,
                    1, "10016_5", "10016_5_1");
        }

        ContactChangeTask task = new ContactChangeTask(contactsOfDeletedId, 2);
        ChangedManager.getInstance(LauncherApplication.getInstance()).addTask(task);
    }
}
