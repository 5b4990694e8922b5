/*
 * Receives two contact broadcasts and reconciles the contact shortcuts in SimpleLauncherModel with
 * the contacts provider on the HeavyWorker thread. Phone data changes are debounced: any pending
 * phone update is removed and posted again, so a burst of broadcasts leads to one scan. The phone
 * scan asks ContactsUtils which current ids are gone, queues their removal, and refreshes photo,
 * name and hash id for the rest. The SIM scan, used within three minutes of boot, groups shortcuts
 * by title, lets ContactsUtils match them to current ids, removes unmatched ones and rebinds
 * matched ones to their new id. Both scans end in ContactChangedManager tasks.
 */
package com.vivo.simplelauncher.changed.contactchanged;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.SparseArray;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.WorkspaceLoader;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.item.ContactsItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.util.ContactsUtils;
import com.vivo.simplelauncher.util.HeavyWorker;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactReceiver extends BroadcastReceiver{
    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    static private class InstanceHolder {
        static private ContactReceiver instance =
            new ContactReceiver();
    }

    public static ContactReceiver getInstance() {
        return InstanceHolder.instance;
    }

    private ContactReceiver() {

    }

    /**
     * Delay depends on time since boot: at 60 s after boot the scan waits 180000 ms, while at ten
     * minutes after boot it waits 2000 ms.
     */
    private void postPhoneContactUpdate() {
        Logger.debug("SimpleLauncher.ContactReceiver", "android start time: " + SystemClock.elapsedRealtime()/1000);
        HeavyWorker.postDelayed(phoneContactUpdateTask, SystemClock.elapsedRealtime() >= 3 * 60 * 1000 ? 2000 : (3 * 60 * 1000));
    }

    /**
     * Kept as one Runnable object so HeavyWorker.remove can cancel a pending post of it before
     * reposting.
     */
    private Runnable phoneContactUpdateTask = new Runnable() {
        @Override
        public void run() {
            VersionedList contactsList = SimpleLauncherModel.getInstance(SimpleMainLauncher.getInstance()).getContactCollection();
            for (int i = 0; i < contactsList.size(); i++) {
                Logger.debug("SimpleLauncher.ContactReceiver", "contacts: " + contactsList.get(i));
            }

            // Maps contact id to shortcut; whatever remains after removals below is what gets
            // refreshed. If two shortcuts share an id, the later one overwrites the earlier in
            // this map.
            SparseArray<ContactsItemInfo> updateSa = new SparseArray<ContactsItemInfo>();
            List<Long> currentContactIds = new ArrayList<Long>();

            for (int i = 0; i < contactsList.size(); i++) {
                updateSa.put(((ContactsItemInfo) contactsList.get(i)).getContactId(), (ContactsItemInfo) contactsList.get(i));
                currentContactIds.add((long) ((ContactsItemInfo) contactsList.get(i)).getContactId());
            }

            // A null or empty result means no shortcut is removed.
            List<Long> removedIdList = ContactsUtils.getRemovedContactIds(currentContactIds);
            if (removedIdList != null && !removedIdList.isEmpty()) {
                VersionedList removedContacts = new VersionedList();
                Logger.debug("SimpleLauncher.ContactReceiver", "removeIdSize: " + removedIdList.size());
                for (Long removedId : removedIdList) {
                    Logger.debug("SimpleLauncher.ContactReceiver", "remove contact id:  " + removedId);
                    removedContacts.add((ContactsItemInfo) updateSa.get(removedId.intValue()), 0);
                    // Dropped from the map so a removed contact is not also refreshed below.
                    updateSa.remove(removedId.intValue());
                }
                ContactChangedManager.getInstance().handleContactsRemoved(removedContacts);
            }

            Logger.debug("SimpleLauncher.ContactReceiver", "need to update contacts. size: " + updateSa.size());
            if (updateSa.size() > 0) {
                VersionedList needUpdateContacts = new VersionedList();

                for (int i=0; i<updateSa.size(); i++) {
                    ContactsItemInfo itemInfo = ((ContactsItemInfo) updateSa.valueAt(i));
                    // Changes go into a copy of the attributes, which is then applied in one step
                    // through updateAttributes.
                    ItemAttributes itemAttributes = itemInfo.getAttributes().copy();
                    Bitmap bitmap = ContactsUtils.getContactPhoto(LauncherApplication.getInstance(), itemInfo.getContactId());
                    String name = ContactsUtils.getContactName(LauncherApplication.getInstance(), itemInfo.getContactId());
                    itemAttributes.setIcon(bitmap, 0);
                    itemAttributes.setTitle(name, 0);
                    itemAttributes.setHashId(ContactsUtils.getContactHashId(LauncherApplication.getInstance(), itemInfo.getContactId()));
                    itemInfo.updateAttributes(LauncherApplication.getInstance(), itemAttributes);

                    needUpdateContacts.add(itemInfo, 0);
                }

                // Routed through handleContactsAdded, which queues the refreshed items under
                // change code 3.
                ContactChangedManager.getInstance().handleContactsAdded(needUpdateContacts);
            }
        }
    };

    /**
     * Runs the name-based rematch. While the workspace is still loading it posts itself again 30 s
     * later and returns, so the model's collection is only read once loading has finished.
     */
    private Runnable simContactUpdateTask = new Runnable() {
        @Override
        public void run() {
            Context context = LauncherApplication.getInstance();
            if (WorkspaceLoader.getInstance(context).isLoading()) {
                Logger.debug("SimpleLauncher.ContactReceiver", "Launcher is loading, update moment later...");
                HeavyWorker.postDelayed(simContactUpdateTask, 30 * 1000);
                return;
            }

            VersionedList contactsList = SimpleLauncherModel.getInstance(context).getContactCollection();
            if (contactsList == null || contactsList.isEmpty()) {
                Logger.debug("SimpleLauncher.ContactReceiver", "contacts is " + contactsList);
                return;
            }

            for (int i = 0; i < contactsList.size(); i++) {
                Logger.debug("SimpleLauncher.ContactReceiver", "contacts: " + contactsList.get(i));
                Logger.debug("SimpleLauncher.ContactReceiver", "contactId:  " + ((ContactsItemInfo) contactsList.get(i)).getContactId());
            }

            // Titles seen once map to their single id in hashIdMap; once a title repeats, it moves
            // into sameHashIdMap with all its ids. Example: A(1), B(2), A(3) gives hashIdMap {B:2}
            // and sameHashIdMap {A:[3,1]}, and a further A(5) makes [3,1,5].
            HashMap<String, Long> hashIdMap = new HashMap<String, Long>();
            HashMap<String, List<Long>> sameHashIdMap = new HashMap<String, List<Long>>();
            SparseArray<ContactsItemInfo> updateSa = new SparseArray<ContactsItemInfo>();
            for (int i=0; i<contactsList.size(); i++) {
                ContactsItemInfo itemInfo = (ContactsItemInfo) contactsList.get(i);
                updateSa.put(itemInfo.getContactId(), itemInfo);

                // The title must be non-null, or toString throws NullPointerException.
                String name = itemInfo.getAttributes().getTitle().toString();
                Logger.debug("SimpleLauncher.ContactReceiver", "name: " + name);
                // 同名联系人的 id 归到一组
                if (sameHashIdMap.containsKey(name)) {
                    List<Long> list = sameHashIdMap.get(name);
                    list.add((long) itemInfo.getContactId());
                    sameHashIdMap.put(name, list);
                } else if (hashIdMap.containsKey(name)) {
                    List<Long> list = new ArrayList<Long>();
                    list.add((long) itemInfo.getContactId());
                    list.add((hashIdMap.get(name)));
                    sameHashIdMap.put(name, list);

                    hashIdMap.remove(name);
                } else {
                    hashIdMap.put(name, (long) itemInfo.getContactId());
                }
            }

            Logger.debug("SimpleLauncher.ContactReceiver", "hashIdMap size: " + hashIdMap.size());
            Logger.debug("SimpleLauncher.ContactReceiver", "sameHashIdMap size: " + sameHashIdMap.size());

            // Both ContactsUtils calls fill updateHashIdItem with old id to matched id. The
            // returned list and set hold the ids handled as removals below.
            HashMap<Long, Long> updateHashIdItem = new HashMap<Long, Long>();
            List<Long> list1 = ContactsUtils.matchUniqueNameContacts(hashIdMap, updateHashIdItem);
            Set<Long> removedIdSet = ContactsUtils.matchSameNameContacts(sameHashIdMap, updateHashIdItem);
            // Replaced with a fresh HashSet so addAll below always has a set to add into.
            if (removedIdSet == null || removedIdSet.isEmpty()) {
                removedIdSet = new HashSet<Long>();
            }

            Logger.debug("SimpleLauncher.ContactReceiver", "removedIdSet add list1 before: " + removedIdSet.size());
            removedIdSet.addAll(list1);
            Logger.debug("SimpleLauncher.ContactReceiver", "removedIdSet add list1 after: " + removedIdSet.size());

            if (removedIdSet != null && !removedIdSet.isEmpty()) {
                VersionedList removedContacts = new VersionedList();
                Logger.debug("SimpleLauncher.ContactReceiver", "removeIdSize: " + removedIdSet.size());
                for (Long removedId : removedIdSet) {
                    Logger.debug("SimpleLauncher.ContactReceiver", "remove contact id:  " + removedId);
                    // Ids are narrowed with intValue because the map is keyed by the int contact
                    // id stored in each item.
                    removedContacts.add((ContactsItemInfo) updateSa.get(removedId.intValue()), 0);
                    updateSa.remove(removedId.intValue());
                }
                ContactChangedManager.getInstance().handleContactsRemoved(removedContacts);
            }

            Logger.debug("SimpleLauncher.ContactReceiver", "need to update contacts. size: " + updateSa.size());
            if (updateSa.size() > 0) {
                VersionedList needUpdateContacts = new VersionedList();

                // Only shortcuts that have an entry in updateHashIdItem are refreshed and queued;
                // the rest stay as they are.
                for (int i=0; i<updateSa.size(); i++) {
                    ContactsItemInfo itemInfo = ((ContactsItemInfo) updateSa.valueAt(i));
                    ItemAttributes itemAttributes = itemInfo.getAttributes().copy();

                    long beforeContactId = itemInfo.getContactId();
                    Logger.debug("SimpleLauncher.ContactReceiver", "update before, id: " + beforeContactId);
                    // The long id is boxed to a Long key, matching the map's key type.
                    if (updateHashIdItem.get(beforeContactId) != null) {
                        long contactId = updateHashIdItem.get((long) itemInfo.getContactId());
                        Logger.debug("SimpleLauncher.ContactReceiver", "update after, id: " + contactId);
                        Bitmap bitmap = ContactsUtils.getContactPhoto(LauncherApplication.getInstance(), contactId);
                        String name = ContactsUtils.getContactName(LauncherApplication.getInstance(), contactId);
                        itemAttributes.setIcon(bitmap, 0);
                        itemAttributes.setTitle(name, 0);
                        itemAttributes.setHashId(ContactsUtils.getContactHashId(LauncherApplication.getInstance(), contactId));
                        itemInfo.updateAttributes(LauncherApplication.getInstance(), itemAttributes);

                        Logger.debug("SimpleLauncher.ContactReceiver", "id: " + ContentUris.withAppendedId(ContactsUtils.encryptedContactsUri, contactId).toString());
                        // The URI is rewritten only when the match changed the id, for example an
                        // old id 12 matched to 57 gives encryptedContactsUri with 57 appended.
                        if (beforeContactId != contactId) {
                            itemInfo.setUri(ContentUris.withAppendedId(ContactsUtils.encryptedContactsUri, contactId).toString());
                        }

                        needUpdateContacts.add(itemInfo, 0);
                    }
                }

                // The list can be empty when nothing matched; handleContactsAdded then logs and
                // queues nothing.
                ContactChangedManager.getInstance().handleContactsAdded(needUpdateContacts);
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.debug("SimpleLauncher.ContactReceiver", "action: " + intent.getAction());

        if ("com.android.providers.contacts.ACTION_PHONE_DATA_CHANGED".equals(action)) {
            // Below Android N and within 180000 ms of boot, both pending scans are cancelled and
            // the SIM rematch runs three minutes later. Otherwise the phone scan is debounced
            // through postPhoneContactUpdate.
            if (!SimpleUtilities.isAtLeastN() && SystemClock.elapsedRealtime() <= 3 * 60 * 1000) {
                Logger.debug("SimpleLauncher.ContactReceiver", "  23 post sim contact update...");
                HeavyWorker.remove(phoneContactUpdateTask);
                HeavyWorker.remove(simContactUpdateTask);
                HeavyWorker.postDelayed(simContactUpdateTask, 3 * 60 * 1000);
            } else {
                HeavyWorker.remove(phoneContactUpdateTask);
                postPhoneContactUpdate();
            }

            // Below N, every phone data change also sends request 21 with scope ALL down the
            // responsibility chain.
            if (!SimpleUtilities.isAtLeastN()) {
                Request request = new Request(21,
                        Request.Scope.ALL);
                ResponsibilityChainManager.getInstance().handleRequest(request);
            }
        } else if("com.vivo.contacts.ACTION_SIM_COUNT_CHECKED_COMPLETE".equals(action)) {
            Logger.debug("SimpleLauncher.ContactReceiver", "sim card changed..., boot elapsed time: " + SystemClock.elapsedRealtime());
            // Within three minutes of boot the SIM rematch runs at once after cancelling both
            // pending scans; later on the phone scan runs at once instead.
            if (SystemClock.elapsedRealtime() < 3 * 60 * 1000) {
                Logger.debug("SimpleLauncher.ContactReceiver", "post sim contact update...");
                HeavyWorker.remove(phoneContactUpdateTask);
                HeavyWorker.remove(simContactUpdateTask);
                HeavyWorker.post(simContactUpdateTask);
            } else {
                Logger.debug("SimpleLauncher.ContactReceiver", "post phone contact update...");
                HeavyWorker.remove(phoneContactUpdateTask);
                HeavyWorker.post(phoneContactUpdateTask);
            }
        }
    }
}
