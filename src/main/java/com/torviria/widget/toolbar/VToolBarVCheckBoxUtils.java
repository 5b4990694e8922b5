/*
 * Adds a check box to a VToolbar menu slot keyed by 65519 and finds it again there. When the slot
 * is empty, the add method wraps a new VToolbarCheckBox in a FrameLayout; when the slot is filled,
 * it reuses the check box found inside it by its child id. The getter and setters look the box up
 * through the same slot and id, and do nothing, or return null or -1, if it is absent. Until the
 * add method has run, the other methods therefore have no effect.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.VActionMenuViewInternal;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VViewUtils;

public class VToolBarVCheckBoxUtils {
    private static final String TAG = "VToolBarVCheckBoxUtils";

    /**
     * Returns 65519 on every path, so the caller gets the menu item id even when no check box
     * could be set up.
     */
    public static int addMenuItemVCheckBox(VToolbar toolbar) {
        VToolbarCheckBox finalCheckBox;
        View checkView =  toolbar.getMenuItemView(65519);
        FrameLayout checkViewGroup = null;
        // A new wrapper is created only when the slot is empty, so repeated calls reuse the
        // existing view instead of adding duplicates.
        if (checkView == null) {
            Context context = toolbar.getContext();
            checkViewGroup = new FrameLayout(context);
            {
                VToolbarCheckBox vToolbarCheckBox = new VToolbarCheckBox(context , toolbar);
                vToolbarCheckBox.setId(R.id.torviria_vtoolbar_menu_vcheckbox_rom14_0);
                vToolbarCheckBox.setMaxLines(1);
                finalCheckBox = vToolbarCheckBox;
                finalCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toolbar and its click listener are read at click time; if either is
                        // null, the click is dropped.
                        if (finalCheckBox.getVToolbar() == null) {
                            return;
                        }
                        VActionMenuViewInternal.a_2 menuItemClickListener = finalCheckBox.getVToolbar().getOnMenuItemClickListener();
                        if (menuItemClickListener == null) {
                            return;
                        }
                        // Reports the click as a click on the menu item registered under the same
                        // id, 65519.
                        menuItemClickListener.onMenuItemClick(finalCheckBox.getVToolbar().getMenuItemImpl(65519));
                    }
                });
            }
            FrameLayout.LayoutParams childLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            childLp.gravity = Gravity.CENTER;
            checkViewGroup.addView(finalCheckBox, childLp);
            // Registering the wrapper under 65519 is what lets getMenuItemView(65519) find it in
            // later calls.
            toolbar.addMenuView(checkViewGroup, 65519);
            checkView = checkViewGroup;
        } else {
            View foundView = checkView.findViewById(R.id.torviria_vtoolbar_menu_vcheckbox_rom14_0);
            if (foundView instanceof VToolbarCheckBox) {
                finalCheckBox = (VToolbarCheckBox) foundView;
            } else {
                finalCheckBox = null;
            }
        }
        // A filled slot with no VToolbarCheckBox inside it returns early, without sizing or click
        // forwarding.
        if (finalCheckBox == null) {
            return 65519;
        }
        int iconSize = VResUtils.getDimensionPixelSize(toolbar.getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_rom13_5);
        int widthSize = VResUtils.getDimensionPixelSize(toolbar.getContext(), R.dimen.torviria_vtoolbar_menu_item_width_rom13_5);
        // The check box is an iconSize square, centred in the wrapper, which is a widthSize
        // square.
        VViewUtils.setWidthHeight(finalCheckBox, iconSize, iconSize);
        VViewUtils.setWidthHeight(checkViewGroup, widthSize, widthSize);
        // Clicks on the slot's view are forwarded with performClick, so they reach the check box's
        // own listener and report the same menu item click.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalCheckBox.performClick();
            }
        });
        return 65519;
    }

    /**
     * Returns null when the slot is empty or when the view under the check box id is not a
     * VToolbarCheckBox.
     */
    public static VToolbarCheckBox getMenuItemVCheckBox(VToolbar toolbar) {
        View checkView =  toolbar.getMenuItemView(65519);
        if (checkView == null) {
            return null;
        } else {
            checkView = checkView.findViewById(R.id.torviria_vtoolbar_menu_vcheckbox_rom14_0);
            if (!(checkView instanceof VToolbarCheckBox)) {
                return null;
            }
        }
        return (VToolbarCheckBox) checkView;
    }

    /**
     * -1 means that no check box was found; any other value comes from the check box itself.
     */
    public static int getMenuItemVCheckBoxType(VToolbar toolbar) {
        VToolbarCheckBox checkBox = getMenuItemVCheckBox(toolbar);
        if (checkBox == null) {
            return -1;
        }
        return checkBox.getVCheckBoxSelectType();
    }

    /**
     * When no check box exists, the type and listener are silently ignored.
     */
    public static void setMenuItemVCheckBoxSelectType(VToolbar toolbar, @VToolbar.VCheckboxSelectType int selectChecktype, VToolbarCheckBox.OnCheckTypeChangedListener listener) {
        VToolbarCheckBox checkBox = getMenuItemVCheckBox(toolbar);
        if (checkBox == null) {
            return;
        }

        checkBox.setVCheckBoxSelectType(selectChecktype, listener);
    }

    public static void setMenuItemVCheckBoxStatusChanged(VToolbar toolbar, VToolbarCheckBox.OnCheckTypeChangedListener listener) {
        VToolbarCheckBox checkBox = getMenuItemVCheckBox(toolbar);
        if (checkBox == null) {
            return;
        }
        checkBox.setCheckTypeChangedListener(listener);
    }
}
