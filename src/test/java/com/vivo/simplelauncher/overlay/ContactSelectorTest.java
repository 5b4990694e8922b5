/*
 * Tests the multi-contact selector, opened from an empty cell on the contacts page. Contacts are
 * written through the contacts provider, and the test waits until the list shows them in the
 * expected order. It covers the empty state and letter bar, refresh on add, rename and delete, the
 * pinned section header with letter-bar jumps, and placing a chosen contact on the desktop only
 * once.
 */
package com.vivo.simplelauncher.overlay;

import static com.vivo.simplelauncher.overlay.OverlayTestSupport.addContact;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.cell;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.launcher;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.showPage;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.tap;
import static com.vivo.simplelauncher.overlay.OverlayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.ui.CellLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The multi-contact selector: its order, index, letter bar, empty state and refresh on changes. */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectorTest {
    /**
     * Page 0 of the workspace, where tapped cells open the selector and chosen contacts are
     * placed.
     */
    private CellLayout contactsPage;
    /**
     * The selector's list, looked up again on each open. Its parent's visibility tells whether the
     * selector is showing.
     */
    private ListView list;

    @Before
    public void start() {
        LauncherTestSupport.startLauncher();
        // The contacts permission is granted before page 0 is shown and before any selector query.
        shadowOf(LauncherTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        contactsPage = showPage(0);
    }

    private void openSelector(int cellX, int cellY) {
        // Tapping the cell opens a dialog, and its add-contacts entry opens the selector. The wait
        // returns once the list's parent is visible.
        tap(contactsPage.getChildAtCell(cellX, cellY));
        tap(ShadowAlertDialog.getLatestDialog().findViewById(R.id.add_contacts_text));
        list = launcher().findViewById(R.id.listview);
        waitFor("the selector", () -> ((View) list.getParent()).getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptySelectorFollowsContactsAddedRenamedAndDeleted() {
        openSelector(0, 0);
        View letterBar = launcher().findViewById(R.id.alphabet_indexer);
        // With no contacts, the empty view shows and the letter bar is hidden.
        assertEquals(View.VISIBLE, launcher().findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, letterBar.getVisibility());

        addContact("Carol");
        Uri bob = addContact("Bob");
        // The list is sorted by name, not by insert order: Carol was added first but Bob comes
        // first.
        waitFor("two contacts", () -> names().equals("[Bob, Carol]"));
        assertEquals(View.GONE, launcher().findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, letterBar.getVisibility());

        ContentResolver resolver = LauncherTestSupport.app().getContentResolver();
        ContentValues name = new ContentValues();
        name.put(StructuredName.DISPLAY_NAME, "Zoe");
        // Renaming Bob's structured-name row to Zoe moves that contact to the end of the list.
        resolver.update(Data.CONTENT_URI, name, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[]{String.valueOf(ContentUris.parseId(bob)), StructuredName.CONTENT_ITEM_TYPE});
        waitFor("the new name in its place", () -> names().equals("[Carol, Zoe]"));
        resolver.delete(bob, null, null);
        waitFor("the deleted contact to go", () -> names().equals("[Carol]"));

        // Back closes the selector rather than leaving the launcher.
        launcher().onBackPressed();
        waitFor("back to close the selector", () -> ((View) list.getParent()).getVisibility() == View.GONE);
    }

    @Test
    public void letterBarJumpsToALetterAndTheHeaderFollowsTheFirstRow() {
        // "42" sorts before the letters and goes under "#". Olga, added first, takes its place
        // among the O names.
        String[] names = {"Olga", "42", "Adam", "Alice", "Amy", "Ben", "Bob", "Dave", "Dora", "Eve", "Finn",
                "Gus", "Hal", "Ivy", "Jon", "Kim", "Lea", "Max", "Ned"};
        for (String name : names) {
            addContact(name);
        }
        openSelector(0, 0);
        waitFor("the contacts", () -> list.getCount() == names.length);
        assertEquals("42", rowName(0));
        assertEquals("Adam", rowName(1));
        // The pinned header is read from the list's private pinnedHeaderView field. It shows the
        // section of the top row.
        TextView header = ReflectionHelpers.getField(list, "pinnedHeaderView");
        assertEquals("#", header.getText().toString());

        touchLetter("D");
        assertEquals("Dave", rowName(list.getFirstVisiblePosition()));
        assertEquals("D", header.getText().toString());
        // The first row of a section carries its letter, so the pinned header hides no name.
        View dave = list.getChildAt(0);
        assertEquals("D", ((TextView) dave.findViewById(R.id.contact_section_header)).getText().toString());
        assertEquals(header.getHeight(), dave.getTop() + ((View) dave.findViewById(R.id.contact_name).getParent()).getTop());
        // No name starts with C: the bar goes to the row before the next letter, one header down.
        touchLetter("C");
        // There is no C section, so the list settles on Bob at position 5 (42, Adam, Alice, Amy,
        // Ben, Bob). Bob sits one header height down, with no section header of his own, under a
        // pinned B.
        View bob = list.getChildAt(5 - list.getFirstVisiblePosition());
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(launcher().getResources().getDimensionPixelSize(R.dimen.list_item_header_height), bob.getTop());
        assertEquals(View.GONE, bob.findViewById(R.id.contact_section_header).getVisibility());
        assertEquals("B", header.getText().toString());

        touchLetter("~");
        // After the "~" jump, child 2 is Alice. Tapping her places her on the tapped cell, 0,0.
        tap(list.getChildAt(2));
        waitFor("Alice at the gap", () -> "Alice".equals(cell(contactsPage, 0, 0)));
        openSelector(0, 1);
        waitFor("the contacts", () -> list.getChildCount() > 2);
        // A contact already on the desktop is not placed twice.
        tap(list.getChildAt(2));
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        assertEquals("+", cell(contactsPage, 0, 1));
    }

    /**
     * The touch goes to the thumb whose text equals the letter, at its vertical centre. After 200
     * ms of idle time and a frame, the list's scroll has settled before the caller reads it.
     */
    private void touchLetter(String letter) {
        ViewGroup bar = launcher().findViewById(R.id.alphabet_indexer);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View thumb = bar.getChildAt(i);
            if (letter.contentEquals(((TextView) thumb).getText())) {
                float y = (thumb.getTop() + thumb.getBottom()) / 2f;
                long now = SystemClock.uptimeMillis();
                bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
                bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
                LauncherTestSupport.idle(200);
                OverlayTestSupport.frame();
                return;
            }
        }
        throw new AssertionError("no thumb " + letter);
    }

    private String rowName(int position) {
        // List positions are turned into child indexes by subtracting the first visible position.
        // The row must therefore be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.contact_name)).getText().toString();
    }

    /**
     * Only the rows now laid out are read, rendered as a list string such as "[Bob, Carol]" for
     * the waits to compare.
     */
    private String names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString());
        }
        return names.toString();
    }
}
