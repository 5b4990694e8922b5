/*
 * Presents the contacts entry as an AppIcon with a fixed contacts background and drop handling
 * that always takes the dragged icon. Because AppIcon.setIcon calls layoutBadge, the background is
 * set again each time the icon changes.
 */
package com.vivo.simplelauncher.ui.icon;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

public class ContactsIcon extends AppIcon {

    private final String logTag = "SimpleLauncher.ContactsIcon";

    public ContactsIcon(Context context)
    {
        this(context, null);
    }

    public ContactsIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean acceptsDrop(ItemInfo item, ItemAttributes dragInfo) {
        // Unlike AppIcon, the icon is replaced without comparing it, and no badge count is set.
        setIcon(new BitmapDrawable(getResources(), dragInfo.getIcon()));
        if (dragInfo.getTitle() != null) {
            setTitle(dragInfo.getTitle().toString());
        } else {
            Logger.logDebug(logTag, "Title is null.");
        }
        return true;
    }

    @Override
    public void layoutBadge() {
        // The background depends only on the ROM version, never on the item or its package.
        if (SimpleUtilities.isRomVersion13OrLater()) {
            setBackground(getContext().getDrawable(R.drawable.icon_bg_contacts_os2));
        } else {
            setBackground(getContext().getDrawable(R.mipmap.icon_bg_contacts));
        }
    }
}
