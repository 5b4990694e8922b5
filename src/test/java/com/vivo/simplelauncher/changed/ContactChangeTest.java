/*
 * Places two contacts on the contacts page through ContactChangedManager, as if each were picked
 * for a gap tile. It then renames and re-photographs one and deletes the other in the contacts
 * provider, and checks that the tiles follow. Data rows are keyed by the raw contact id, and
 * placeContact hands that same id back inside a Contacts URI. After the edits the main looper is
 * advanced by three minutes, and assertSoon waits for the tiles read again.
 */
package com.vivo.simplelauncher.changed;

import static com.vivo.simplelauncher.LauncherTestSupport.app;
import static com.vivo.simplelauncher.changed.ChangedTestHost.assertSoon;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.changed.contactchanged.ContactChangedManager;
import com.vivo.simplelauncher.data.item.DefaultItemInfo;
import com.vivo.simplelauncher.ui.icon.ContactsIcon;
import com.vivo.simplelauncher.ui.icon.GapIcon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Contact tiles follow the contacts app: renamed contacts get the new name and photo, deleted ones leave. */
@RunWith(RobolectricTestRunner.class)
public class ContactChangeTest {
    @Before
    public void setUp() {
        LauncherTestSupport.freshProcess();
    }

    private static ContentResolver resolver() {
        return app().getContentResolver();
    }

    /**
     * Inserts an empty raw contact, then a name row and a photo row keyed by its id and MIME type;
     * the updates in the test select rows by that same pair of columns.
     */
    private static long addContact(String name, int photoSize) {
        long id = ContentUris.parseId(resolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver().insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, photo(photoSize));
        resolver().insert(Data.CONTENT_URI, values);
        return id;
    }

    private static byte[] photo(int size) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An empty size-by-size ARGB bitmap encoded as PNG; 48 and 96 give images of different
        // dimensions, so a replaced photo yields different bytes.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** The user picks the contact for a "+" on the contacts page, as the contacts app hands it back. */
    private static void placeContact(long id) {
        // Takes the first gap tile found on any page; setGapInfo is called before
        // handleContactUri, which then receives the contact URI built from the id.
        GapIcon gap = ChangedTestHost.find(GapIcon.class, null);
        ContactChangedManager.getInstance().setGapInfo((DefaultItemInfo) gap.getPresenter().getItemInfo());
        ContactChangedManager.getInstance().handleContactUri(ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
    }

    private static ContactsIcon tile(String name) {
        return ChangedTestHost.find(ContactsIcon.class, name);
    }

    @Test
    public void renamedContactsTakeNameAndPhotoAndDeletedOnesLeave() {
        LauncherTestSupport.startLauncher();
        long alice = addContact("Alice", 48);
        long bob = addContact("Bob", 48);
        placeContact(alice);
        // Bob is placed only after Alice's tile shows, so the next search for a gap runs on pages
        // that already hold her tile.
        assertSoon(true, () -> tile("Alice") != null);
        placeContact(bob);
        assertSoon(true, () -> tile("Bob") != null);
        Drawable before = tile("Alice").getIcon();

        ContentValues rename = new ContentValues();
        rename.put(StructuredName.DISPLAY_NAME, "Alice Smith");
        resolver().update(Data.CONTENT_URI, rename, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{String.valueOf(alice), StructuredName.CONTENT_ITEM_TYPE});
        ContentValues picture = new ContentValues();
        picture.put(Photo.PHOTO, photo(96));
        resolver().update(Data.CONTENT_URI, picture, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{String.valueOf(alice), Photo.CONTENT_ITEM_TYPE});
        // Bob is deleted through the aggregate Contacts URI with the same id placeContact used,
        // while Alice's rows are changed in the Data table.
        resolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, bob), null, null);

        // Early after boot the launcher waits three minutes before it reads the contacts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertSoon(true, () -> tile("Alice Smith") != null);
        // Once the new title shows, no tile keeps the old one, so the tile is renamed rather than
        // a second one added.
        assertNull(tile("Alice"));
        assertSoon(null, () -> tile("Bob"));
        // A different icon object shows that the 96-pixel photo replaced the 48-pixel one.
        assertNotSame(before, tile("Alice Smith").getIcon());
    }
}
