/*
 * Cursor-backed adapter for picking contacts. It keeps two id sets: desktop contacts and contacts
 * picked in this selector. Either set makes a row checked, and either set blocks a second pick.
 * The section indexer is built lazily from the cursor's address-book index extras and dropped on
 * swapCursor, so it always matches the current cursor. A click records the pick, redraws, hands
 * the contact's URI to ContactChangedManager and closes the enclosing MultiContactSelectView.
 */
package com.vivo.simplelauncher.data.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.changed.contactchanged.ContactChangedManager;
import com.vivo.simplelauncher.ui.AlphabetIndexer;
import com.vivo.simplelauncher.ui.MultiContactSelectView;
import com.vivo.simplelauncher.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Rows of the contact selector (columns _id, display_name, lookup, phonebook_label). A row is
 * checked when the contact is on the desktop or was picked here. Tapping a contact that is not on
 * the desktop places it at the gap ContactChangedManager holds, then the selector hides. Its
 * sections, for the pinned header, are those of getIndexer.
 */
public class ContactAdapter extends CursorAdapter implements AdapterView.OnItemClickListener, SectionIndexer {
    /**
     * The caller's set is kept by reference, so picks made here show up in it too.
     */
    private final Set<Long> selectedIds;
    private Set<Long> desktopContactIds;
    private AlphabetIndexer indexer;

    public ContactAdapter(Context context, Cursor cursor, Set<Long> selectedIds, AlphabetIndexer indexer,
                          Set<Long> desktopContactIds) {
        super(context, cursor, 0);
        // A null set becomes an empty one, so the contains checks below never meet null.
        this.selectedIds = selectedIds != null ? selectedIds : new HashSet<Long>();
        this.indexer = indexer;
        this.desktopContactIds = desktopContactIds != null ? desktopContactIds : new HashSet<Long>();
    }

    /**
     * Built from the address-book index extras of the current cursor; null without them.
     */
    public AlphabetIndexer getIndexer() {
        Cursor cursor = getCursor();
        if (indexer == null && cursor != null) {
            Bundle extras = cursor.getExtras();
            String[] titles = extras.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
            int[] counts = extras.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
            if (titles != null && counts != null) {
                // Sections start at cursor position 0, the cursor's first row.
                indexer = new AlphabetIndexer(titles, counts, 0);
            }
        }
        return indexer;
    }

    @Override
    public Object[] getSections() {
        // Without an indexer there are no sections, and the section lookups below give -1.
        return getIndexer() != null ? getIndexer().getSections() : new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return getIndexer() != null ? getIndexer().getPositionForSection(sectionIndex) : -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getIndexer() != null ? getIndexer().getSectionForPosition(position) : -1;
    }

    public Set<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * The desktop ids now include the contacts picked before, so the picks are cleared.
     */
    public void setDesktopContactIds(Set<Long> desktopContactIds) {
        this.desktopContactIds = desktopContactIds;
        selectedIds.clear();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Dropped so the next getIndexer builds it from the new cursor's extras.
        indexer = null;
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.contact_select_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The contact's row id, the same value CursorAdapter passes to onItemClick as id.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        ((TextView) view.findViewById(R.id.contact_name)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
        ((CheckBox) view.findViewById(R.id.contact_checkbox)).setChecked(
                desktopContactIds.contains(id) || selectedIds.contains(id));
        // The first row of a section carries the section's letter, under the pinned header.
        int section = getSectionForPosition(cursor.getPosition());
        TextView header = view.findViewById(R.id.contact_section_header);
        // Shown only on a section's first row. For example, if section 2 starts at position 10,
        // row 10 shows its letter and rows 11 onward hide it.
        if (section >= 0 && getPositionForSection(section) == cursor.getPosition()) {
            header.setText(String.valueOf(getSections()[section]));
            header.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because recycled views may still show a header from another row.
            header.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the contact's _id, so a contact already on the desktop or already picked is
        // ignored.
        if (desktopContactIds.contains(id) || selectedIds.contains(id)) {
            Logger.logDebug("SimpleLauncher.ContactAdapter", "contact already on desktop: " + id);
            return;
        }
        // Recorded before the redraw so the tapped row shows as checked.
        selectedIds.add(id);
        notifyDataSetChanged();
        // The contact is passed as its content URI, built from the Contacts table and the row id.
        ContactChangedManager.getInstance().handleContactUri(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
        // Walks up the view tree to the first MultiContactSelectView. If there is none, the
        // selector stays open.
        for (ViewParent p = parent.getParent(); p != null; p = p.getParent()) {
            if (p instanceof MultiContactSelectView) {
                ((MultiContactSelectView) p).hideSelector(true);
                break;
            }
        }
    }
}
