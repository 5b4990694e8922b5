/*
 * Shows the launcher's list of all apps under a title bar and lets the user launch an app or
 * switch the list into an edit mode. onFinishInflate wires the title bar, a header spacer and the
 * adapter. reload then fetches the app list and component set from the model, pushes them into the
 * adapter, and enables the right title button only when hasHiddenApps reports true. Title-bar taps
 * go through one shared ButtonClickListener, which keeps editMode, the adapter's editing state and
 * the button labels in step. The presenter given to setPresenter is told about reloads and closes.
 */
package com.vivo.simplelauncher.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.vivo.common.BbkTitleView;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.SimpleLauncherModel;
import com.vivo.simplelauncher.data.adapter.AllAppsAdapter;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.ui.contract.AppDragCallbacks;
import com.vivo.simplelauncher.ui.presenter.AllAppsPresenter;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.SimpleUtilities;
import com.vivo.simplelauncher.util.datareport.DataReportHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AllAppsContainerView extends RelativeLayout implements AdapterView.OnItemClickListener {
    private Context context;
    private BbkTitleView titleView;
    private ListView listView;
    private AllAppsAdapter adapter = null;
    /**
     * True while the list is in edit mode. Only the right title button sets it, and exitEditMode
     * clears it.
     */
    private boolean editMode = false;
    private AppDragCallbacks.Listener presenter;
    private ButtonClickListener clickListener;
    /**
     * Latest list from reload, indexed one below list positions because of the header spacer; null
     * until the first reload.
     */
    private ArrayList<AppItemInfo> apps = null;
    private Set<ComponentName> componentNames = new HashSet<>();

    public AllAppsContainerView(Context context) {
        super(context);
    }

    public AllAppsContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AllAppsContainerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Returns true as soon as one item is not a system app. A list with no items also returns
     * true, so an empty result still leaves the edit button enabled.
     */
    private boolean hasHiddenApps(ArrayList<AppItemInfo> appList) {
        boolean isEmpty = appList == null || appList.size() == 0;
        for (AppItemInfo item : appList) {
            if (!item.getAttributes().isSystemApp()) {
                return true;
            }
        }
        return isEmpty;
    }

    /**
     * Needs onFinishInflate to have run, since it uses context and titleView. In edit mode with
     * qualifying apps the right button is left alone, because it then serves to leave edit mode;
     * with none, edit mode is left first and the button disabled.
     */
    public void reload() {
        componentNames = SimpleLauncherModel.getInstance(context).getComponentNames(1);
        this.apps = SimpleLauncherModel.getInstance(context).getSortedApps(2);
        if (hasHiddenApps(this.apps)) {
            if (!isEditMode()) {
                this.titleView.setRightButtonEnable(true);
            }
        } else if (isEditMode()) {
            exitEditMode();
            this.titleView.setRightButtonEnable(false);
        } else {
            this.titleView.setRightButtonEnable(false);
        }
        if (this.adapter != null) {
            this.adapter.update(this.apps, componentNames);
        }
    }

    /**
     * Reloads first so the presenter sees the new data when onReload runs.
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
     * Tells the presenter to close, then leaves edit mode so the next opening starts in normal
     * mode.
     */
    public void close(boolean isAnim) {
        if (this.presenter != null) {
            this.presenter.onClose(isAnim);
        }
        exitEditMode();
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Resets the flag, the adapter and both title buttons to normal mode; outside edit mode this
     * just reapplies the same state.
     */
    public void exitEditMode() {
        this.editMode = false;
        if (this.adapter != null) {
            this.adapter.disableEditing();
        }
        this.titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        this.titleView.setRightButtonText(this.context.getString(R.string.simple_launcher_edit_str));
    }

    /**
     * On ROM 12 or later, releasing key code 326 scrolls the list to the top and consumes the
     * event; every other event goes through normal dispatch.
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
        this.clickListener = new ButtonClickListener();
        this.titleView = (BbkTitleView) findViewById(R.id.all_app_title);
        // On ROM 13 or later the first title bar is hidden and the second is used, so every later
        // call on titleView targets the visible bar.
        if (SimpleUtilities.isRomVersion13OrLater()) {
            this.titleView.setVisibility(View.GONE);
            this.titleView = (BbkTitleView) findViewById(R.id.all_app_title_os2);
            this.titleView.setVisibility(View.VISIBLE);
        }
        this.titleView.getCenterView().setOnClickListener(this.clickListener);
        this.listView = (ListView) findViewById(R.id.all_app_listview);
        this.titleView.setCenterText(this.context.getString(R.string.simple_launcher_all_apps_str));
        this.titleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        this.titleView.showLeftButton();
        this.titleView.setLeftButtonEnable(true);
        this.titleView.getLeftButton().setOnClickListener(this.clickListener);
        this.titleView.setRightButtonText(this.context.getString(R.string.simple_launcher_edit_str));
        this.titleView.showRightButton();
        this.titleView.setRightButtonEnable(true);
        this.titleView.getRightButton().setOnClickListener(this.clickListener);
        if (SimpleUtilities.isRomVersion9OrLater() || SimpleUtilities.isRomVersion12OrLater()) {
            setBackground(getContext().getDrawable(R.drawable.list_view_bg_color_9_0));
            this.listView.setBackground(getContext().getDrawable(R.drawable.list_view_bg_color_9_0));
        }
        View view = new View(getContext());
        view.setTag("space");
        view.setLayoutParams(new AbsListView.LayoutParams(-1, getResources().getDimensionPixelSize(SimpleUtilities.isRomVersion13OrLater() ? R.dimen.list_view_header_space_height_os2 : R.dimen.list_view_header_space_height)));
        // The spacer takes list position 0, which is why onItemClick maps position p to apps index
        // p - 1.
        this.listView.addHeaderView(view);
        // The adapter gets whatever the fields hold at inflation; reload supplies the real data
        // later through update.
        this.adapter = new AllAppsAdapter(this.context, this.apps, this.componentNames);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setDivider(null);
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With an AllAppsPresenter, taps are ignored while it animates or while this view is not
        // visible; any other presenter, or none, lets taps through.
        if (!(this.presenter instanceof AllAppsPresenter) || (!((AllAppsPresenter) this.presenter).isAnimating() && getVisibility() == View.VISIBLE)) {
            // position 0 is the header spacer view
            if (!this.editMode && this.apps != null && this.apps.size() > position - 1 && position - 1 >= 0) {
                // Type 31 items are cast to MagnifierItemInfo. Only one whose default icon equals
                // the magnifier string starts an activity by action, and any other such item does
                // nothing.
                if (this.apps.get(position - 1).getItemType() == 31) {
                    if (LauncherUtils.equalsNullSafe(((MagnifierItemInfo) this.apps.get(position - 1)).getDefaultIcon(), "com.vivo.simplelauncher.magnifier")) {
                        Intent intent = new Intent("com.vivo.simplelauncher.action.MAGNIFIER_ACTIVITY");
                        SimpleMainLauncher.getInstance().startActivitySafely(intent, null);
                        return;
                    }
                    return;
                }
                // Other items launch their intent through the launcher and report the package; a
                // null intent skips both. Example: a tap at position 3 launches apps index 2.
                Intent intent = this.apps.get(position - 1).getIntent();
                if (intent != null) {
                    SimpleMainLauncher.getInstance().startActivitySafely(intent, this.apps.get(position - 1));
                    DataReportHelper.getInstance(this.context).singleEventWithPackageLog(DataReportHelper.screenCountEvent, System.currentTimeMillis() + "", "0", this.apps.get(position - 1).getPackageName());
                }
            }
        }
    }

    public void setPresenter(AppDragCallbacks.Listener listener) {
        this.presenter = listener;
    }

    /**
     * Left button leaves edit mode if active, otherwise closes with animation. Right button enters
     * edit mode when not in it and leaves it when in it, doing nothing without an adapter. Center
     * scrolls to the top.
     */
    private class ButtonClickListener implements android.view.View.OnClickListener {
        public void onClick(View view) {
            if (view == AllAppsContainerView.this.titleView.getLeftButton()) {
                if (AllAppsContainerView.this.isEditMode()) {
                    AllAppsContainerView.this.exitEditMode();
                } else {
                    AllAppsContainerView.this.close(true);
                }
            } else if (view == AllAppsContainerView.this.titleView.getRightButton()) {
                // Entering edit mode relabels the buttons with the cancel and done strings, then
                // turns on adapter editing; exitEditMode undoes both.
                if (!(AllAppsContainerView.this.adapter == null || AllAppsContainerView.this.editMode)) {
                    AllAppsContainerView.this.titleView.setLeftButtonText(AllAppsContainerView.this.context.getString(R.string.dlg_cancle));
                    AllAppsContainerView.this.titleView.setRightButtonText(AllAppsContainerView.this.context.getString(R.string.all_app_done_btn_text));
                    AllAppsContainerView.this.editMode = true;
                    AllAppsContainerView.this.adapter.enableEditing();
                    return;
                } else if (AllAppsContainerView.this.adapter == null) {
                    return;
                }
                AllAppsContainerView.this.exitEditMode();
            } else if (view == AllAppsContainerView.this.titleView.getCenterView() && AllAppsContainerView.this.listView != null) {
                AllAppsContainerView.this.listView.smoothScrollToPosition(0);
            }
        }
    }
}
