/*
 * Shows function entries held as MagnifierItemInfo, each with a coloured background chosen by its
 * default-icon key. updateFromInfo pulls the icon and title from the presenter's item, and setIcon
 * then re-runs layoutBadge. AppIcon uses applyTextColor to gate the remove button and removal;
 * here it holds only for the magnifier key, so other function entries cannot be removed by touch.
 */
package com.vivo.simplelauncher.ui.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.data.item.MagnifierItemInfo;
import com.vivo.simplelauncher.util.LauncherUtils;
import com.vivo.simplelauncher.util.Logger;

public class FunctionIcon extends AppIcon {

    private final String logTag = "SimpleLauncher.FunctionIcon";

    public FunctionIcon(Context context)
    {
        this(context, null);
    }

    public FunctionIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void layoutBadge() {
        if (presenter == null) {
            return;
        }
        ItemInfo info = presenter.getItemInfo();
        if (info instanceof MagnifierItemInfo) {
            MagnifierItemInfo magnifierItemInfo = (MagnifierItemInfo) info;
            Drawable targetDrawable = null;
            // Each of the three keys maps to one background; any other key, null included, leaves
            // the current background in place.
            if (LauncherUtils.equalsNullSafe(magnifierItemInfo.getDefaultIcon(), "com.vivo.simplelauncher.allapp")) {
                targetDrawable = LauncherApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_bg_green, null);
            } else if (LauncherUtils.equalsNullSafe(magnifierItemInfo.getDefaultIcon(), "com.vivo.simplelauncher.setting")) {
                targetDrawable = LauncherApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_bg_blue, null);
            } else if (LauncherUtils.equalsNullSafe(magnifierItemInfo.getDefaultIcon(), "com.vivo.simplelauncher.magnifier")) {
                targetDrawable = LauncherApplication.getAppContext().getResources().getDrawable(R.mipmap.icon_bg_purple, null);
            }

            if (targetDrawable != null) {
                Logger.logDebug(logTag, "set background");
                setBackground(targetDrawable);
            } else {
                Logger.logDebug(logTag, "use default background.");
            }
        } else {
            Logger.logError(logTag, "info is wrong.");
        }
    }

    @Override
    public boolean applyTextColor() {
        // Only the magnifier key returns true; any item that is not a MagnifierItemInfo returns
        // false.
        ItemInfo info = presenter.getItemInfo();
        if (info instanceof MagnifierItemInfo) {
            return LauncherUtils.equalsNullSafe(((MagnifierItemInfo) info).getDefaultIcon(), "com.vivo.simplelauncher.magnifier");
        }
        return false;
    }

    public void updateFromInfo() {
        if (presenter == null) {
            Logger.logError(logTag, "pesenter is null.");
            return;
        }
        ItemInfo item = presenter.getItemInfo();

        // Items of any other type are ignored, leaving the icon and title unchanged.
        if (item instanceof MagnifierItemInfo) {
            MagnifierItemInfo fInfo = (MagnifierItemInfo) item;

            setIcon(fInfo.getIconDrawable());
            setTitle(fInfo.getTitle());
        }
    }
}
