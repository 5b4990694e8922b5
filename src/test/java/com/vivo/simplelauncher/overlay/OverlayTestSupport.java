package com.vivo.simplelauncher.overlay;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.UninstallManager;
import com.vivo.simplelauncher.data.item.AppItemInfo;
import com.vivo.simplelauncher.data.item.ItemInfo;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.icon.GapIcon;
import com.vivo.simplelauncher.ui.icon.ItemIcon;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * What the overlay tests share: the user's touches, the device's frames and the contacts app. The
 * home screen's contact tile test uses the contacts app too.
 */
public final class OverlayTestSupport {
    private static Bitmap frame;

    private OverlayTestSupport() {
    }

    static SimpleMainLauncher launcher() {
        return SimpleMainLauncher.getInstance();
    }

    /** Draws the window as a device does each frame, so scroll animations advance. */
    static void frame() {
        View decor = launcher().getWindow().getDecorView();
        if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
            frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        }
        decor.draw(new Canvas(frame));
    }

    /** A finger down and up on the middle of the view, through its window. */
    static void tap(View view) {
        frame();
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        LauncherTestSupport.idle(50);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        LauncherTestSupport.idle(300);
    }

    /** Shows a workspace page the way the home key's snap does, frame by frame. */
    static CellLayout showPage(int index) {
        launcher().getWorkspace().snapToPage(index);
        LauncherTestSupport.idle(1000);
        frame();
        LauncherTestSupport.idle(100);
        return (CellLayout) launcher().getWorkspace().getChildAt(index);
    }

    /** The launcher starts and the camera leaves page 1 (as its remove button does): a "+" at 1,3. */
    static CellLayout startWithAGap() {
        LauncherTestSupport.startLauncher();
        CellLayout page = showPage(1);
        UninstallManager.getInstance(launcher()).requestRemoveShortcut(((ItemIcon) page.getChildAtCell(1, 3)).getPresenter().getItemInfo());
        confirmDialog();
        waitFor("the gap", () -> "+".equals(cell(page, 1, 3)));
        return page;
    }

    static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTestSupport.idle(300);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            LauncherTestSupport.idle(50);
            frame();
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The item in a cell: an app's package, a contact's or function's title, or "+" for a gap. */
    static String cell(CellLayout page, int x, int y) {
        View view = page.getChildAtCell(x, y);
        if (view instanceof GapIcon) {
            return "+";
        }
        if (!(view instanceof ItemIcon)) {
            return String.valueOf(view);
        }
        ItemInfo info = ((ItemIcon) view).getPresenter().getItemInfo();
        if (info.getItemType() == 30) {
            return ((AppItemInfo) info).getPackageName();
        }
        return String.valueOf(((ItemIcon) view).getText());
    }

    /** The row on screen that shows the app of this package in a list of apps. */
    static View appRow(ListView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof AppItemInfo && packageName.equals(((AppItemInfo) item).getPackageName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(packageName + " is not in the list");
    }

    /** Saves a contact with a name and a photo as the contacts app does; returns its contact uri. */
    public static Uri addContact(String name) {
        ContentResolver resolver = LauncherTestSupport.app().getContentResolver();
        long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        try (InputStream photo = LauncherTestSupport.app().getResources().openRawResource(R.mipmap.icon_contact_default)) {
            values.put(Photo.PHOTO, photo.readAllBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        resolver.insert(Data.CONTENT_URI, values);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawContactId);
    }
}
