/*
 * Sends inserts, updates and deletes for launcher items and screens to a ContentProvider. Each
 * write is wrapped in a Runnable handed to DataThread, so the provider call runs on the data
 * thread and usually after the method returns. URIs come from LauncherEnvironmentManager. A
 * collectionHashCode fixed at construction guards location, attribute and launcher-not-running
 * updates: they are skipped unless the hash is positive and matches the item or caller.
 */
package com.vivo.simplelauncher.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.ScreenInfo;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDatabaseManager {
    private Context context;
    /**
     * Zero, its default, or any negative value makes every hash-guarded update return without
     * writing.
     */
    private long collectionHashCode = 0;

    protected ItemDatabaseManager(Context context, long collectionHashCode) {
        // Only the application context is kept, so a short-lived context passed in is not held by
        // this manager.
        this.context = context.getApplicationContext();
        this.collectionHashCode = collectionHashCode;
    }

    private void updateItemInDatabaseHelper(final ContentValues values, final ItemInfo item, String reason) {
        // A null item is logged with the caller's reason, and nothing is written.
        if (null == item) {
            Logger.logError("SimpleLauncher.ItemDatabaseManager", "updateItemInDatabaseHelper, but item is null, from " + reason);
            return;
        }

        if (Logger.logEnabled) {
            Logger.logDebug("SimpleLauncher.ItemDatabaseManager", "update item in database helper: " + item.getAttributes().describe() + ", from " + reason);
        }

        long itemDbId = item.getId();
        // The URI and resolver are taken on the calling thread; only the update itself runs on the
        // data thread, addressing the one row for the item's id with no selection.
        final Uri uri = LauncherEnvironmentManager.getInstance().getFavoriteUri(itemDbId);
        final ContentResolver contentResolver = context.getContentResolver();

        postToDataThread(new Runnable() {
            @Override
            public void run() {
                contentResolver.update(uri, values, null, null);
            }
        });
    }

    private void postToDataThread(final Runnable runnable) {
        // When already on the data thread, the runnable runs synchronously.
        DataThread.getInstance().runOnThread(runnable);
    }

    public void deleteItem(final long id) {
        // Negative ids are ignored; zero is accepted.
        if (id < 0) {
            return;
        }

        postToDataThread(new Runnable() {
            @Override
            public void run() {
                // The row is addressed with getScreenUri, unlike deleteItems, which uses
                // getFavoriteUri.
                final Uri screenUri = LauncherEnvironmentManager.getInstance().getScreenUri(id);
                context.getContentResolver().delete(screenUri, null, null);
            }
        });
    }

    protected void updateItemWhenLauncherNotRun(final Uri uri, final ContentValues values,
                                                final HashMap<String, String> conditions, final long collectionHashCode, String from) {
        // This path is only for writes while the launcher is not running; with an instance
        // present, it logs and returns.
        if (SimpleMainLauncher.getInstance() != null) {
            Logger.logError("SimpleLauncher.ItemDatabaseManager", "updateItemInDatabaseWhenLauncherNotRun but launcher is run so return. from:" + from);
            return;
        }

        if (uri == null || values == null) {
            Logger.logError("SimpleLauncher.ItemDatabaseManager", "updateItemInDatabaseWhenLauncherNotRun uri or values is null so return. from:" + from);
            return;
        }

        // The hash must be the one given at construction and must be positive, so a caller holding
        // a different value is refused.
        if (collectionHashCode != this.collectionHashCode || collectionHashCode <= 0) {
            Logger.logError("SimpleLauncher.ItemDatabaseManager", "updateItemInDatabaseWhenLauncherNotRun collectionHashCode is illegal so return. collectionHashCode:" + collectionHashCode + ", from: " + from);
            return;
        }

        if (Logger.logEnabled) {
            Logger.logDebug("SimpleLauncher.ItemDatabaseManager", "updateItemInDatabaseWhenLauncherNotRun, from:" + from);
        }

        final ContentResolver contentResolver = context.getContentResolver();
        postToDataThread(new Runnable() {
            @Override
            public void run() {
                // Without conditions, the update is sent with no selection.
                if (conditions == null || conditions.isEmpty()) {
                    contentResolver.update(uri, values, null, null);
                } else {
                    String where = null;
                    List<String> argList = new ArrayList<String>();
                    for (Map.Entry<String, String> entry : conditions.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // Keys are joined into the clause and values bound as arguments in the
                        // same loop, so they stay aligned whatever the map order. For example,
                        // {intent=a, itemType=30} yields (intent=?) AND (itemType=?) with args a,
                        // 30, possibly in the reverse order.
                        if (where == null) {
                            where = "(" + key + "=?)";
                        } else {
                            where = where + " AND (" + key + "=?)";
                        }
                        argList.add(value);
                    }
                    String[] args = argList.toArray(new String[argList.size()]);
                    contentResolver.update(uri, values, where, args);
                }
            }
        });
    }

    public void insertItem(final ItemInfo item) {
        if (item == null) {
            return;
        }

        final ContentValues values = new ContentValues();
        // The values are filled on the calling thread before the insert is posted.
        item.fillValues(context, values);

        postToDataThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().insert(LauncherEnvironmentManager.getInstance().getFavoritesUri(), values);
            }
        });
    }

    public void insertScreen(final ScreenInfo screenInfo) {
        if (screenInfo == null) {
            return;
        }

        final ContentValues values = new ContentValues();
        final Uri screenUri = LauncherEnvironmentManager.getInstance().getScreensUri();
        screenInfo.toContentValues(context, values);

        postToDataThread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().insert(screenUri, values);
            }
        });
    }

    public void deleteItems(final ArrayList<? extends ItemInfo> items) {
        postToDataThread(new Runnable() {
            @Override
            public void run() {
                final ContentResolver contentResolver = context.getContentResolver();
                // The list is iterated later on the data thread, so the caller must not change it
                // after this call.
                for (ItemInfo item : items) {
                    final Uri uri = LauncherEnvironmentManager.getInstance().getFavoriteUri(item.getId());
                    contentResolver.delete(uri, null, null);
                }
            }
        });
    }

    public void updateItemLocation(final ItemInfo item) {
        // Skipped unless the item matches this manager's hash and the hash is positive.
        if (!item.matchesCollectionHash(collectionHashCode) || collectionHashCode <= 0) {
            return;
        }

        final ContentValues values = new ContentValues();
        // Only the location fields are written, through the same per-item update used for
        // attributes.
        item.getLocation().fillValues(context, values);

        updateItemInDatabaseHelper(values, item, "updateItemLocationInDatabase");
    }

    public void updateWorkspaceScreenOrder(final ArrayList<ScreenInfo> screen) {
        // A null list is logged and ignored; an empty one posts work that makes no update calls.
        if (screen == null) {
            Logger.logError("SimpleLauncher.ItemDatabaseManager", "updateWorkspaceScreenOrder screen is null so return.");
            return;
        }

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri uri = LauncherEnvironmentManager.getInstance().getScreensUri();

        postToDataThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                ops.add(ContentProviderOperation.newDelete(uri).build());
                final int count = screen.size();
                // Each screen is written with its own update on its screen URI, one provider call
                // per screen, in list order.
                for (int i = 0; i < count; i++) {
                    ScreenInfo info = screen.get(i);
                    if (Logger.logEnabled) {
                        Logger.logDebug("SimpleLauncher.ItemDatabaseManager", "updateWorkspaceScreenOrder in database helper: screen [" + info.getScreenId() + "," + info.getRank() + "] ");
                    }
                    ContentValues values = new ContentValues();
                    info.toContentValues(context, values);
                    contentResolver.update(LauncherEnvironmentManager.getInstance().getScreenUri(info.getScreenId()), values, null, null);
                }
            }
        });
    }

    public void updateItemAttribute(ItemInfo item) {
        if (!item.matchesCollectionHash(collectionHashCode) || collectionHashCode <= 0) {
            return;
        }

        final ContentValues values = new ContentValues();
        // All item values are filled, not just the location.
        item.fillValues(context, values);

        updateItemInDatabaseHelper(values, item, "updateItemAttributeInDatabase");
    }

    public void removeItem(ItemInfo item) {
        // A single item is wrapped in a list so it goes through deleteItems.
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        items.add(item);
        deleteItems(items);
    }
}
