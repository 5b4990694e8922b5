package com.vivo.simplelauncher.data.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.UninstallManager;
import com.vivo.simplelauncher.data.item.AppItemInfo;

import java.util.ArrayList;
import java.util.Set;

/**
 * Rows of the all-apps list: icon and title. In edit mode every app that is not a system app
 * shows an uninstall button, which asks UninstallManager to uninstall it.
 */
public class AllAppsAdapter extends AppChooseAdapter {
    private boolean editing = false;

    public AllAppsAdapter(Context context, ArrayList<AppItemInfo> apps, Set<ComponentName> componentNames) {
        super(context, apps, componentNames);
    }

    public void enableEditing() {
        editing = true;
        notifyDataSetChanged();
    }

    public void disableEditing() {
        editing = false;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = bindRow(R.layout.all_apps_item, position, convertView, parent);
        final AppItemInfo app = getItem(position);
        View uninstall = row.findViewById(R.id.app_uninstall);
        // Not focusable, so the row click still reaches AllAppsContainerView.onItemClick.
        uninstall.setFocusable(false);
        uninstall.setVisibility(editing && !app.getAttributes().isSystemApp() ? View.VISIBLE : View.GONE);
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UninstallManager.getInstance(context).requestUninstall(app);
            }
        });
        return row;
    }
}
