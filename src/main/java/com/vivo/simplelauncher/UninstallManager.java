/*
 * Asks the user to confirm, then uninstalls an app or removes a shortcut from the launcher. The
 * request methods set the shared removing flag and open a confirmation dialog. Confirming an
 * uninstall looks the package up and deletes it on a dedicated handler thread. The delete
 * observer's callback is then posted back to that thread, where it logs the result and clears the
 * flag. Confirming a shortcut removal dispatches a remove request through the responsibility chain
 * from the dialog's click handler. While the flag is set, new requests are refused, so only one
 * removal can be pending at a time.
 */
package com.vivo.simplelauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.simplelauncher.reflect.PackageDeleteHelper;
import com.vivo.simplelauncher.data.collection.VersionedList;
import com.vivo.simplelauncher.data.chain.ResponsibilityChainManager;
import com.vivo.simplelauncher.data.chain.request.ItemRequest;
import com.vivo.simplelauncher.data.chain.request.Request;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;
import com.vivo.simplelauncher.util.ffpm.FfpmCollectHelper;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.MessageDialogBuilder;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.system.SystemServiceCache;

import java.util.ArrayList;

public class UninstallManager {
    /**
     * Written from the UI thread and the uninstall thread, hence volatile. It is set by the
     * request methods and cleared on cancel, a dismiss without confirming, an already-gone package
     * or the delete callback.
     */
    private volatile boolean removing;
    /**
     * Bound to uninstallThread's looper, so messages 1, 2 and 3 and the runnables queued by
     * runOnUninstallThread all run one after another on that single thread.
     */
    private final Handler uninstallHandler;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static UninstallManager instance;
    /**
     * Started in the constructor at maximum priority and never quit, so it lives as long as the
     * singleton does.
     */
    private final HandlerThread uninstallThread;
    /**
     * Holds the application context, so the singleton does not keep an activity alive.
     */
    private Context appContext;
    private Resources resources;
    private UninstallManager(final Context context) {
        removing = false;
        uninstallThread = new HandlerThread("simplelauncher-uninstall");
        uninstallThread.setPriority(Thread.MAX_PRIORITY);
        uninstallThread.start();
        uninstallHandler = new Handler(uninstallThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Message 1 comes from UninstallObserver once a delete finishes; messages 2 and 3
                // are only logged, marking when an item is queued and when its delete starts.
                switch (msg.what) {
                case 1:
                    Logger.logDebug("RemoveAppManager", "unistall complete..");
                    String info = (String)msg.obj;
                    if (info == null || TextUtils.isEmpty(info)) {
                        Logger.logError("RemoveAppManager", "info is null");
                        return;
                    }
                    switch (msg.arg1) {
                    case 1: // success
                        Logger.logDebug("RemoveAppManager", "Uninstall success: " + info);
                        break;
                    case -2: // device admin
                        Logger.logDebug("RemoveAppManager", "Uninstall " + info + " failed, because it's a device admin");
                        FfpmCollectHelper.getInstance().recordTroubleWithReason(
                                2, 1,
                                "10016_3",
                                "10016_3_1");
                        break;
                    default:
                        break;
                    }
                    // Cleared here for every return code; this is what lets the next request
                    // through after a confirmed uninstall.
                    removing = false;
                    break;
                case 2:
                    ItemInfo itemInfo = (ItemInfo) msg.obj;
                    Logger.logDebug("RemoveAppManager", "join in:" + ((AppItemInfo) itemInfo).getTitle());
                    break;
                case 3:
                    itemInfo = (ItemInfo) msg.obj;
                    Logger.logDebug("RemoveAppManager", "start uninstall:" + ((AppItemInfo) itemInfo).getTitle());
                    break;
                default:
                    break;
                }
            }
        };
        appContext = context.getApplicationContext();
        resources = appContext.getResources();
    }

    /**
     * The package manager reports the result through Binder; forwarding it as message 1 moves the
     * result handling and the flag reset onto the uninstall thread.
     */
    private class UninstallObserver extends IPackageDeleteObserver.Stub {
        public void packageDeleted(String packageName, int returnCode) {
            try {
                Message msg = uninstallHandler.obtainMessage(1);
                msg.arg1 = returnCode;
                msg.obj = packageName;
                Logger.logDebug("RemoveAppManager", "uninstall returnCode=" + returnCode + "   packageName=" + packageName);
                uninstallHandler.sendMessage(msg);
            } catch (Exception e) {
                Logger.logDebug("RemoveAppManager", " uninstall error");
            }
        }
    }

    /**
     * The context is only used on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static UninstallManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UninstallManager.class) {
                if (instance == null) {
                    instance = new UninstallManager(context);
                }
            }
        }
        return instance;
    }
    /**
     * Compares the HandlerThread's thread id with the caller's. On the uninstall thread the
     * runnable runs inline; on any other thread it is queued behind the messages already sent.
     */
    private void runOnUninstallThread(Runnable r) {
        if (uninstallThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            // Run on the uninstall thread.
            uninstallHandler.post(r);
        }
    }

    /**
     * Wraps the items in a VersionedList inside an ItemRequest with code 16 and scope ALL, and
     * hands it to the chain manager's dispatch.
     */
    private void deleteShortcuts(ArrayList<ItemInfo> removedApps) {
        ItemRequest requestRemove = new ItemRequest(16,Request.Scope.ALL);
        requestRemove.setItems(new VersionedList(removedApps));
        ResponsibilityChainManager.getInstance().dispatch(requestRemove);
    }


    /**
     * Called after the user confirms; items that are not AppItemInfo are reported and dropped.
     * Message 2 is queued before the runnable, so when this is called from the UI thread, the log
     * line comes before the lookup and delete on the same looper.
     */
    private void executeUninstall(final ItemInfo info){
        if(!(info instanceof AppItemInfo)){
            Logger.logError("RemoveAppManager"," executeUninstall info is illegal!!");
            FfpmCollectHelper.getInstance().recordTrouble(
                    2, 1,
                    "10016_3");
            return;
        }
        Message msg = Message.obtain(uninstallHandler);
        msg.what = 2;
        msg.obj = info;
        uninstallHandler.sendMessage(msg);

        runOnUninstallThread(new Runnable() {
            public void run() {
                String packageName = ((AppItemInfo)info).getPackageName();
                PackageManager pm = SystemServiceCache.getPackageManager2();
                ApplicationInfo appInfo = null;
                try {
                    appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.logDebug("RemoveAppManager", " getApplicationInfo error");
                    FfpmCollectHelper.getInstance().recordTrouble(
                            2, 1,
                            "10016_3");
                }
                // A missing package means no delete is issued and no observer callback will
                // arrive. The flag must therefore be cleared here, or every later request would be
                // refused.
                if (appInfo == null) {
                    removing = false;
                    Logger.logDebug("RemoveAppManager", packageName + " has been removed, just return.");
                    return;
                }
                Message msg = Message.obtain(uninstallHandler);
                msg.what = 3;
                msg.obj = info;
                uninstallHandler.sendMessage(msg);

                UninstallObserver obs = new UninstallObserver();

                // The result comes back through obs, whose callback posts message 1 and so clears
                // removing.
                PackageDeleteHelper.uninstallPackage(SystemServiceCache.getPackageManager2(), packageName,obs, 0);

            }
        });
    }


    /**
     * Builds and shows the dialog for type 1 (uninstall) or type 5 (shortcut removal); any other
     * type returns without a dialog. Callers set removing before calling, so every path that ends
     * with no pending action has to clear it.
     */
    public void showConfirmDialog(int type, final ItemInfo item) {
        CharSequence title = item.getAttributes().getTitle();
        item.getAttributes().getContentDescription();
        final ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
        list.add(item);
        final SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        // With no live launcher no dialog can be shown, so the flag set by the caller is cleared
        // here.
        if (launcher == null || launcher.isFinishing()) {
            removing = false;
            Logger.logDebug("RemoveAppManager", "launcher is null, or launcher is finishing!");
            return;
        }
        AlertDialog dialog = null;
        DialogInterface.OnDismissListener ondismisslistener;
        switch (type) {
        case 1: //uninstall
            LayoutInflater inflater = launcher.getLayoutInflater();
            boolean isOS2 = SimpleUtilities.isRomVersion13OrLater();
            View view = inflater.inflate(isOS2 ? 
                    R.layout.uninstall_dialog_os2
                    : R.layout.uninstall_dialog, null);
            ((TextView)view.findViewById(R.id.uninstall_dialog_title)).setText(resources.getString(R.string.uninstall_application_button_text) + title);
            ((TextView)view.findViewById(R.id.uninstall_dialog_message)).setText(Html.fromHtml(resources.getString(R.string.uninstall_application_text_new, title).replace("\n", "<br/>")));
            // Prefers the package's mipmap drawable and falls back to the item's large icon bitmap
            // when none is found; the background is then cleared so only the icon shows.
            ImageView iconView = (ImageView)view.findViewById(R.id.uninstall_dialog_icon);
            Drawable drawable = SimpleUtilities.getMipmapDrawable(appContext, ((AppItemInfo)item).getPackageName());
            if (drawable == null) {
                iconView.setImageBitmap(((AppItemInfo)item).getLargeIcon());
            } else {
                iconView.setImageDrawable(drawable);
            }
            iconView.setBackground(null);
            // A one-element array is used because the anonymous listeners can only capture
            // effectively final locals but must share a mutable flag.
            final boolean[] confirmed = new boolean[1];
            dialog = new AlertDialog.Builder(launcher)
                    .setView(view)
                    .setNegativeButton(resources.getString(R.string.dlg_cancle), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            removing = false;
                        }
                    })
                    .setPositiveButton(resources.getString(R.string.uninstall_application_button_text), new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before dismissing, so the dismiss listener that runs afterwards
                            // leaves removing set for the uninstall thread to clear.
                            confirmed[0] = true;
                            dialog.dismiss();
                            executeUninstall(item);
                        }
                    })
                    .create();
            // Runs however the dialog closes (either button, back, or touching outside). Unless
            // the uninstall was confirmed, it clears the flag; after a confirm the uninstall
            // thread clears it. It also unregisters the dialog from the launcher.
            ondismisslistener = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (!confirmed[0]) {
                        removing = false;
                    }
                    SimpleMainLauncher.getInstance().removeShowingDialog(dialog);
                }
            };
            break;
        // Shortcut removal has no later callback to wait for: confirming clears the flag at once,
        // and the dismiss listener clears it again however the dialog closes.
        case 5:
            String msgstring = resources.getString(R.string.simple_launcher_confirm_remove_shortcut_str, title).replace("\n", "<br/>");
            MessageDialogBuilder builder = new MessageDialogBuilder(launcher);
            builder.setCustomMessage(Html.fromHtml(msgstring));
            builder.setNegativeButton(resources.getString(R.string.dlg_cancle), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    removing = false;
                }
            });
            builder.setPositiveButton(resources.getString(R.string.simple_launcher_confirm_remove_shortcut_remove_button_str), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    removing = false;
                    dialog.dismiss();
                    deleteShortcuts(list);
                    DataReportHelper.getInstance(launcher).traceEvent(DataReportHelper.wallpaperEvent);
                }
            });
            dialog = builder.create();
            ondismisslistener = new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    removing = false;
                    SimpleMainLauncher.getInstance().removeShowingDialog(dialog);
                }
            };
            break;
        default:
            return;
        }
        // The dismiss listener undoes this registration, so the launcher tracks the dialog only
        // while it is open.
        dialog.setOnDismissListener(ondismisslistener);
        SimpleMainLauncher.getInstance().addShowingDialog(dialog);
        SimpleUtilities.showStyledDialog(dialog);
    }

    /**
     * Only items of type 30 that are AppItemInfo get a dialog; while another removal is pending,
     * the user sees a toast instead. Null items, other types and other classes return without
     * touching the flag.
     */
    public void requestUninstall(ItemInfo info) {
        if (info == null) {
            Logger.logError("RemoveAppManager"," remove info is null");
            return;
        }
        String packageName;
        switch(info.getItemType()) {
        case 30:
            if (info instanceof AppItemInfo) {
                packageName = ((AppItemInfo) info).getPackageName();
                if (!removing) {
                    removing = true;
                    showConfirmDialog(1, info);
                } else {
                    Toast.makeText(appContext, resources.getString(R.string.toast_message_uninstall_app), Toast.LENGTH_SHORT).show();
                }
            } else {
                Logger.logDebug("RemoveAppManager", "error item type: " + info);
                return;
            }
            break;
        default:
            return;
        }
    }

    /**
     * @param info removeShortcut Item
     */
    public void requestRemoveShortcut(ItemInfo info) {
        // Unlike requestUninstall, a busy state here is only logged, with no toast, and the item's
        // type is not checked.
        if (info == null || removing) {
            Logger.logError("RemoveAppManager"," item info is null, or is Removing icon: " + removing);
            return;
        }
        removing = true;
        showConfirmDialog(5, info);
    }
}
