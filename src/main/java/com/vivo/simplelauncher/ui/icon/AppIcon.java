/*
 * Shows an app shortcut as a hotseat icon whose background, title, badge and touch handling follow
 * the item held by its presenter. Every setIcon call re-runs layoutBadge, which looks up a
 * background for the item's package among the mipmap resources. bindInfo and acceptsDrop take the
 * icon, title and badge count from ItemAttributes. onTouchEvent times each press: a quick release
 * outside a drag clicks through the presenter, and a release on the remove button during a drag
 * removes the item. applyTextColor gates both the remove button and removal.
 */
package com.vivo.simplelauncher.ui.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.vivo.simplelauncher.LauncherApplication;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemAttributes;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.ui.contract.HotseatHost;
import com.vivo.simplelauncher.util.LauncherComponents;
import com.vivo.simplelauncher.util.Logger;

/**
 * Display application icon.
 */

public class AppIcon extends ItemIcon
{
    // Time of the last press; -1 when none. A release within 840 ms counts as a click.
    private long lastPressTime = -1;
    boolean removeBtnPressed2 = false; // true while the remove button is pressed.

    public AppIcon(Context context)
    {
        this(context, null);
    }

    public AppIcon(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Reports no children, so any caller walking this view through getChildCount and getChildAt
     * treats it as a leaf.
     */
    @Override
    public int getChildCount()
    {
        return 0;
    }

    @Override
    public View getChildAt(int index)
    {
        return null;
    }

    /**
     * Always true, so in onTouchEvent the else branch of ACTION_DOWN runs only while the launcher
     * is dragging.
     */
    private boolean isPressAllowed(MotionEvent ev)
    {
        return true;
    }

    /**
     * Sets the background from the resource name LauncherComponents maps to the item's package. It
     * returns early, keeping the current background, when there is no presenter, the item is not
     * an AppItemInfo, the package has no mapping or the name is empty.
     */
    protected void layoutBadge() {
        final String logTag = "SimpleLauncher.AppIcon";
        if (presenter == null) {
            Logger.logDebug(logTag, "present is null");
            return;
        }
        ItemInfo info = presenter.getItemInfo();
        if (!(info instanceof AppItemInfo)) {
            Logger.logDebug(logTag, "ItemInfo type is wrong.");
            return;
        }
        AppItemInfo appItemInfo = (AppItemInfo) info;
        String packageName = appItemInfo.getPackageName();
        if (!LauncherComponents.hasIconBackground(packageName)) {
            return;
        }
        String resName = LauncherComponents.getIconBackground(packageName);
        if (TextUtils.isEmpty(resName)) {
            Logger.logDebug(logTag, packageName + " has no custom resource. resName ");
            return;
        }
        Context context = LauncherApplication.getAppContext();
        Resources res = LauncherApplication.getAppContext().getResources();
        // The name is looked up as a mipmap in this application's own package, so only resources
        // bundled here can match.
        int resId = res.getIdentifier(resName, "mipmap", context.getPackageName());
        Drawable drawable = res.getDrawable(resId, null);
        if (drawable != null) {
            setBackground(drawable);
        } else {
            Logger.logDebug(logTag, "can't get bg for " + packageName);
        }
    }

    @Override
    public void showRemoveBtn(boolean show) {
        // For dialer packages applyTextColor is false, so this call neither shows nor hides their
        // remove button.
        if (!applyTextColor()) {
            return;
        }
        super.showRemoveBtn(show);
    }

    /**
     * Shows the item's icon (its drawable, else its bitmap) and title, then its badge through
     * acceptsDrop.
     */
    public void bindInfo(ItemInfo info, ItemAttributes attributes) {
        Drawable drawable = attributes.getIconDrawable();
        // When the attributes carry no drawable, the item's raw bitmap is wrapped instead; setIcon
        // then re-runs layoutBadge.
        setIcon(drawable != null ? drawable : new BitmapDrawable(getResources(), info.getIcon()));
        setTitle(attributes.getTitle().toString());
        // Reuses the drop path to apply a differing icon or title and the badge count from the
        // same attributes.
        acceptsDrop(info, attributes);
    }

    /**
     * Takes the icon and title that differ from the item's own (an app change), then the badge
     * count, from the dragged attributes, and always accepts the drop.
     */
    @Override
    public boolean acceptsDrop(ItemInfo item, ItemAttributes dragInfo) {
        // Icons are compared by reference, so an equal bitmap held in a different object still
        // replaces the icon.
        if (dragInfo.getIcon() != null && dragInfo.getIcon() != item.getIcon()) {
            setIcon(new BitmapDrawable(getResources(), dragInfo.getIcon()));
        }
        // Titles are compared by content; a null dragged title leaves the current title in place.
        if (dragInfo.getTitle() != null && !TextUtils.equals(dragInfo.getTitle(), item.getAttributes().getTitle())) {
            setTitle(dragInfo.getTitle().toString());
        }
        setBadgeCount(dragInfo.getNotificationNum());
        return true;
    }

    /**
     * Returns false only for an AppItemInfo whose package is the dialer; a null item or any other
     * item type gives true.
     */
    public boolean applyTextColor() {
        ItemInfo info = getPresenter().getItemInfo();
        if (info == null || !(info instanceof AppItemInfo)) {
            return true;
        }
        return !LauncherComponents.isDialerPackage(((AppItemInfo) info).getPackageName());
    }

    @Override
    protected boolean hasBadge() {
        return presenter.isBadgeVisible();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final String logTag = "SimpleLauncher.AppIcon";
        // The superclass result is returned unchanged on every path; the handling below only adds
        // click, press and remove behaviour.
        boolean touchEvent = super.onTouchEvent(ev);

        Logger.logDebug(logTag, "AppIcon onTouchEvent: " + ev + ", touchEvent: " + touchEvent);
        final int action = ev.getActionMasked();
        SimpleMainLauncher launcher = SimpleMainLauncher.getInstance();
        // Without a launcher instance the drag state cannot be read, so only the superclass
        // handling applies.
        if (launcher == null) {
            return touchEvent;
        }

        // With no bounds known, an empty rect is used; its contains is always false, so remove
        // handling cannot trigger.
        Rect removeBtnClickArea;
        if (removeBtnBounds != null) {
            removeBtnClickArea = removeBtnBounds;
        } else {
            Logger.logDebug(logTag, "error! remove button click area is invalidate");
            removeBtnClickArea = new Rect(0, 0, 0, 0);
        }

        int xInBubble = (int) ev.getX();
        int yInBubble = (int) ev.getY();
        Logger.logDebug(logTag, "removeBtnClickArea: " + removeBtnClickArea + ", x: " + xInBubble + ", y: " + yInBubble);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (isPressAllowed(ev) && !launcher.isDragging()) {
                    lastPressTime = System.currentTimeMillis();
                    setIconPressed(true);
                } else {
                    // During a drag, a press inside the remove area marks the button as pressed
                    // and shows it.
                    if (launcher.isDragging() && removeBtnClickArea.contains(xInBubble, yInBubble)) {
                        removeBtnPressed2 = true;
                        if (removeBtn != null) {
                            removeBtn.showRemoveBtn(true);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (removeBtn != null) {
                    removeBtn.showRemoveBtn(false);
                }
                // Clearing lastPressTime makes an ACTION_UP that arrives without a new ACTION_DOWN
                // fail the click test.
                lastPressTime = -1;
                removeBtnPressed2 = false;
                setIconPressed(false);
                break;
            }
            case MotionEvent.ACTION_UP: {
                long currentTime = System.currentTimeMillis();
                // Example: a press at 1000 ms and a release at 1800 ms give 800, within the limit,
                // so a click sound plays and the presenter handles the click. A release at 1900 ms
                // gives 900, and nothing happens unless a drag is under way.
                if (lastPressTime != -1 && !launcher.isDragging()
                        && (currentTime - lastPressTime) <= 840) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                    presenter.onClick();
                } else {
                    // Removal needs an ongoing drag, a release inside the remove area and
                    // applyTextColor returning true, so dialer icons cannot be removed this way.
                    if (launcher.isDragging() && removeBtnClickArea.contains(xInBubble, yInBubble) && applyTextColor()) {
                        presenter.onRemove();
                        removeBtnPressed2 = false;
                    }
                }
                // Whichever branch ran, the remove button is hidden and the press state and timer
                // are reset for the next gesture.
                if (removeBtn != null) {
                    removeBtn.showRemoveBtn(false);
                }
                setIconPressed(false);
                lastPressTime = -1;
                break;
            }
        }
        return touchEvent;
    }

    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
        // Reapplying the background after each icon change keeps it matched to the item;
        // subclasses override layoutBadge to choose their own.
        layoutBadge();
    }

    @Override
    public void setPresenter(HotseatHost.HotseatView presenter) {
        super.setPresenter(presenter);
    }
}
