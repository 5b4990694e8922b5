/*
 * Base list adapter over a list of apps and a set of component names that are already on the
 * desktop. bindRow inflates a row or reuses a recycled one and fills in its icon and title.
 * getView uses it for the chooser layout, and subclasses call it with their own layouts. update
 * swaps both collections at once and redraws, so the check marks always come from the set passed
 * alongside the list.
 */
package com.vivo.simplelauncher.data.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.data.item.AppItemInfo;

import java.util.ArrayList;
import java.util.Set;

/**
 * Rows of the app chooser: icon, title, and a check box that is checked when the app is already
 * on the desktop. The row click goes to AppChooseListView.onItemClick.
 */
public class AppChooseAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * Shared with subclasses and replaced whole by update, never edited in place here.
     */
    protected ArrayList<AppItemInfo> apps;
    protected Set<ComponentName> componentNames;

    public AppChooseAdapter(Context context, ArrayList<AppItemInfo> apps, Set<ComponentName> componentNames) {
        this.context = context;
        this.apps = apps;
        this.componentNames = componentNames;
    }

    public void update(ArrayList<AppItemInfo> apps, Set<ComponentName> componentNames) {
        this.apps = apps;
        this.componentNames = componentNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty list rather than failing.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppItemInfo getItem(int position) {
        // position must lie within the list; no bounds check is made here.
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across updates.
        return position;
    }

    protected View bindRow(int layoutId, int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so the convertView must come from the same layoutId.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        AppItemInfo app = getItem(position);
        ImageView icon = (ImageView) row.findViewById(R.id.app_icon);
        // A drawable icon is preferred; without one the app's bitmap is shown.
        Drawable drawable = app.getIconDrawable();
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {
            icon.setImageBitmap(app.getIcon());
        }
        ((TextView) row.findViewById(R.id.app_title)).setText(app.getTitle());
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = bindRow(R.layout.app_choose_item, position, convertView, parent);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.app_icon_checkbox);
        // A null set leaves every box unchecked.
        checkBox.setChecked(componentNames != null && componentNames.contains(getItem(position).getComponentName()));
        return row;
    }
}
