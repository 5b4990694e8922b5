/*
 * Lists apps for the desktop and, on a tap, asks for confirmation before the presenter removes or
 * adds the app. onFinishInflate wires the title bar, a header spacer and an empty adapter; reload
 * then fetches the sorted apps and component set from the model and hands them to the adapter. The
 * tapped row's checkbox decides the action: checked leads to a remove dialog, unchecked to an add
 * dialog. The static pendingTarget, set through setGapInfo, is shared by all instances and is
 * cleared after the next confirmed add.
 */
package com.vivo.simplelauncher.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.adapter.AppChooseAdapter;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.ui.contract.AppDragCallbacks;
import com.vivo.simplelauncher.ui.contract.WorkspaceHost;
import com.vivo.simplelauncher.util.MessageDialogBuilder;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.ffpm.FfpmCollectHelper;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;

import java.util.ArrayList;
import java.util.Set;

public class AppChooseListView extends LinearLayout implements AdapterView.OnItemClickListener {
    private static String LOG_TAG = "SimpleLauncher.AppChooseListView";
    /**
     * Target slot for the next add. Because it is static it outlives any one instance. It is
     * cleared after each confirmed add, or when its screen no longer exists.
     */
    private static DefaultItemInfo pendingTarget;
    private AppChooseAdapter adapter = null;
    /**
     * Rows below the header map to this list at position minus one; null until the first reload.
     */
    private ArrayList<AppItemInfo> apps;
    private Set<ComponentName> componentNames = null;
    private Context context;
    /**
     * Dialog currently showing, or null; while it is set, further taps are refused, so only one
     * confirmation is open at a time.
     */
    private AlertDialog dialog = null;
    private ListView listView;
    private AppDragCallbacks.Listener presenter;
    private BbkTitleView titleView;

    public AppChooseListView(Context context) {
        super(context);
    }

    public AppChooseListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AppChooseListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public static void setGapInfo(DefaultItemInfo defaultItemInfo) {
        pendingTarget = defaultItemInfo;
    }

    /**
     * Fetches apps and components from the model, then either creates and attaches an adapter if
     * none exists or updates the current one.
     */
    public void reload() {
        this.apps = SimpleLauncherModel.getInstance(this.context).getSortedApps(1);
        this.componentNames = SimpleLauncherModel.getInstance(getContext()).getComponentNames(1);
        if (this.adapter == null) {
            this.adapter = new AppChooseAdapter(getContext(), this.apps, this.componentNames);
            this.listView.setAdapter(this.adapter);
            return;
        }
        this.adapter.update(this.apps, this.componentNames);
    }

    /**
     * Reloads before notifying so the presenter sees the new data in onReload.
     */
    public void reloadAndNotify(boolean isAnim) {
        reload();
        if (this.presenter != null) {
            this.presenter.onReload(isAnim);
        }
    }

    public void scrollToTop() {
        if (this.listView != null) {
            this.listView.smoothScrollToPosition(0);
        }
    }

    /**
     * Only notifies the presenter; this view has no edit mode to reset.
     */
    public void close(boolean isAnim) {
        if (this.presenter != null) {
            this.presenter.onClose(isAnim);
        }
    }

    /**
     * On ROM 12 or later, releasing key code 326 scrolls to the top and consumes the event; all
     * other events dispatch normally.
     */
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (!SimpleUtilities.isRomVersion12OrLater() || keyEvent.getAction() != KeyEvent.ACTION_UP || keyEvent.getKeyCode() != 326) {
            return super.dispatchKeyEvent(keyEvent);
        }
        scrollToTop();
        return true;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.context = getContext();
        this.titleView = (BbkTitleView) findViewById(R.id.app_choose_bbktitle);
        // On ROM 13 or later the first title bar is hidden and the second is used for everything
        // below.
        if (SimpleUtilities.isRomVersion13OrLater()) {
            this.titleView.setVisibility(View.GONE);
            this.titleView = (BbkTitleView) findViewById(R.id.app_choose_bbktitle_os2);
            this.titleView.setVisibility(View.VISIBLE);
        }
        this.titleView.getCenterView().setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (AppChooseListView.this.listView != null) {
                    AppChooseListView.this.listView.smoothScrollToPosition(0);
                }
            }
        });
        this.listView = (ListView) findViewById(R.id.app_choose_listview);
        this.titleView.setCenterText(this.context.getString(R.string.edit_apps_in_desktop));
        this.titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        this.titleView.showLeftButton();
        this.titleView.setLeftButtonClickListener(new OnClickListener() {
            public void onClick(View view) {
                AppChooseListView.this.close(true);
            }
        });
        if (SimpleUtilities.isRomVersion9OrLater() || SimpleUtilities.isRomVersion12OrLater()) {
            setBackground(getContext().getDrawable(R.drawable.list_view_bg_color_9_0));
            this.listView.setBackground(getContext().getDrawable(R.drawable.list_view_bg_color_9_0));
        }
        View view = new View(getContext());
        view.setTag("space");
        view.setLayoutParams(new AbsListView.LayoutParams(-1, getResources().getDimensionPixelSize(SimpleUtilities.isRomVersion13OrLater() ? R.dimen.list_view_header_space_height_os2 : R.dimen.list_view_header_space_height)));
        // The spacer occupies position 0, so onItemClick subtracts one to index apps.
        this.listView.addHeaderView(view);
        // The adapter starts with no apps, and componentNames is still null here; reload fills
        // both through update.
        this.adapter = new AppChooseAdapter(this.context, null, this.componentNames);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setDivider(null);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Logger.logDebug(LOG_TAG, " position: " + position);
        // position 0 is the header spacer view
        int index = position - 1;
        // Example: position 1 selects apps index 0, while position 0, the spacer, gives index -1
        // and is refused.
        if (this.apps != null && index < this.apps.size() && index >= 0 && this.dialog == null) {
            final AppItemInfo item = this.apps.get(index);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.app_icon_checkbox);
            // A checked box leads to a confirmation for removing the app's shortcut, with the app
            // title filled into the message template.
            if (checkBox != null && checkBox.isChecked()) {
                Logger.logDebug(LOG_TAG, "remove app: " + item.toString());
                CharSequence title = item.getAttributes().getTitle();
                String format = String.format(this.context.getString(R.string.simple_launcher_confirm_remove_shortcut_str), new Object[]{title});
                MessageDialogBuilder messageDialogBuilder = new MessageDialogBuilder(this.context);
                messageDialogBuilder.setPositiveButton(this.context.getString(R.string.simple_launcher_confirm_remove_shortcut_remove_button_str), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Confirming unchecks the row at once and asks the presenter to remove the
                        // app by component name.
                        checkBox.setChecked(false);
                        AppChooseListView.this.presenter.removeApp(item.getComponentName());
                    }
                });
                // Cancel takes no action of its own.
                messageDialogBuilder.setNegativeButton(this.context.getString(R.string.dlg_cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                messageDialogBuilder.setMessageText(format);
                this.dialog = messageDialogBuilder.create();
                // Dismissal unregisters the dialog from the launcher and clears dialog, so the
                // list accepts taps again.
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        SimpleMainLauncher.getInstance().removeShowingDialog(dialogInterface);
                        AppChooseListView.this.dialog = null;
                    }
                });
                SimpleMainLauncher.getInstance().addShowingDialog(this.dialog);
            } else if (checkBox == null || checkBox.isChecked()) {
                return;
            } else {
                Logger.logDebug(LOG_TAG, "add app");
                // An unchecked box leads to a confirmation for adding the app, with its title in
                // the message.
                String format2 = String.format(this.context.getString(R.string.simple_launcher_confirm_add_shortcut_str), new Object[]{item.getAttributes().getTitle()});
                MessageDialogBuilder messageDialogBuilder2 = new MessageDialogBuilder(this.context);
                messageDialogBuilder2.setMessageText(format2);
                messageDialogBuilder2.setPositiveButton(this.context.getString(R.string.dlg_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Confirming checks the row, then validates pendingTarget. If the
                        // workspace presenter has no screen with the target's screen id, the
                        // target is dropped and a trouble record is written, so addApp receives
                        // null instead of a slot on a missing screen.
                        checkBox.setChecked(true);
                        if (AppChooseListView.pendingTarget != null) {
                            long screenId = AppChooseListView.pendingTarget.getLocation().getScreenId();
                            SimpleWorkspace workspace = SimpleMainLauncher.getInstance().getWorkspace();
                            if (workspace != null) {
                                WorkspaceHost.WorkspaceCallbacks presenter = workspace.getPresenter();
                                // the target screen may have been removed meanwhile
                                if (presenter != null && presenter.getScreen(screenId) == null) {
                                    Logger.logDebug(AppChooseListView.LOG_TAG, "screen " + screenId + " isn't exis!");
                                    AppChooseListView.pendingTarget = null;
                                    FfpmCollectHelper.getInstance().recordTroubleWithReason(1, 1, "10016_1", "10016_1_1");
                                }
                            }
                        }
                        // pendingTarget is cleared after the add in every case, so a target set
                        // through setGapInfo serves one add at most.
                        AppChooseListView.this.presenter.addApp(item, AppChooseListView.pendingTarget);
                        AppChooseListView.pendingTarget = null;
                        DataReportHelper.getInstance(AppChooseListView.this.getContext()).traceEvent(DataReportHelper.menuEvent);
                    }
                });
                messageDialogBuilder2.setNegativeButton(this.context.getString(R.string.dlg_cancle), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                this.dialog = messageDialogBuilder2.create();
                // Registered with the launcher before showing; the dismiss listener below removes
                // it again and clears dialog.
                SimpleMainLauncher.getInstance().addShowingDialog(this.dialog);
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        SimpleMainLauncher.getInstance().removeShowingDialog(dialogInterface);
                        AppChooseListView.this.dialog = null;
                    }
                });
            }
            // Both branches end here, showing whichever dialog was built.
            SimpleUtilities.showStyledDialog(this.dialog);
            return;
        }
        // Reached for a null list, an out-of-range position, or a tap while a dialog is already
        // open.
        Logger.logError(LOG_TAG, "mAllApps is " + this.apps + "; position: " + position);
    }

    public void setPresenter(AppDragCallbacks.Listener listener) {
        this.presenter = listener;
    }
}
