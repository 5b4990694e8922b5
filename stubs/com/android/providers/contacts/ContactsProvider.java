/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), an app outside the launcher.
 * A small provider over an SQLite database: each raw contact is its own contact; its name, phone and
 * photo are data rows. It answers what the launcher reads: Contacts (by id, by selection, sorted by
 * sort_key with the address-book index extras on request), a contact's photo, and Data rows with their
 * contact_id. Raw contacts and data rows can be inserted, data rows updated and deleted, and contacts deleted;
 * each change notifies the authority's observers and sends the contacts app's data-changed broadcast.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Locale;

public class ContactsProvider extends ContentProvider {
    public static final String ACTION_PHONE_DATA_CHANGED = "com.android.providers.contacts.ACTION_PHONE_DATA_CHANGED";

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_PHOTO = 3;
    private static final int RAW_CONTACTS = 4;
    private static final int DATA = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    /** The contacts as readers see them: names and index columns follow the data rows. */
    private static final String CONTACTS_VIEW = "(SELECT _id, display_name, sort_key, phonebook_label, lookup,"
            + " has_phone_number, photo_id FROM contacts)";
    /**
     * Each data row reports its raw contact's id as contact_id, so every raw contact is its own
     * contact. The real provider aggregates raw contacts into contacts. Only these columns exist
     * here, so a projection naming any other column makes the query fail.
     */
    private static final String DATA_VIEW = "(SELECT data._id AS _id, raw_contact_id, raw_contact_id AS contact_id,"
            + " mimetype, data1, data2, data15, display_name FROM data JOIN contacts ON contacts._id = raw_contact_id)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts_stand_in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " sort_key TEXT COLLATE NOCASE, phonebook_label TEXT, lookup TEXT,"
                        + " has_phone_number INTEGER NOT NULL DEFAULT 0, photo_id INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = DATA_VIEW;
        String where = selection;
        String[] args = selectionArgs;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = CONTACTS_VIEW;
                break;
            case CONTACTS_ID:
                table = CONTACTS_VIEW;
                where = and("_id = ?", selection);
                args = prepend(selectionArgs, uri.getLastPathSegment());
                break;
            case CONTACTS_PHOTO:
                where = and("contact_id = ? AND mimetype = ?", selection);
                args = prepend(selectionArgs, uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                break;
            case DATA:
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Cursor cursor = db.query(table, projection, where, args, null, null, sortOrder);
        if (MATCHER.match(uri) == CONTACTS
                && "true".equals(uri.getQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX))) {
            cursor.setExtras(addressBookIndex(db, where, args, sortOrder));
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** The labels of the rows in list order, one title per run of equal labels, with its count. */
    private Bundle addressBookIndex(SQLiteDatabase db, String where, String[] args, String sortOrder) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> counts = new ArrayList<>();
        try (Cursor labels = db.query(CONTACTS_VIEW, new String[]{"phonebook_label"}, where, args, null, null, sortOrder)) {
            while (labels.moveToNext()) {
                String label = labels.getString(0);
                if (!titles.isEmpty() && titles.get(titles.size() - 1).equals(label)) {
                    counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
                } else {
                    titles.add(label);
                    counts.add(1);
                }
            }
        }
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        Bundle extras = new Bundle();
        extras.putStringArray(Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES, titles.toArray(new String[0]));
        extras.putIntArray(Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS, countArray);
        return extras;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
                return Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return RawContacts.CONTENT_TYPE;
            case DATA:
                return Data.CONTENT_TYPE;
            default:
                return null;
        }
    }

    /**
     * A raw contact (and with it its contact, under the same id), or a data row of a raw contact:
     * a structured name (data1 the display name), a phone number (data1) or a photo (data15).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                // The given values are ignored and an empty row is inserted. The real provider
                // stores the raw contact's columns, such as its account.
                long id = db.insert("contacts", "display_name", new ContentValues());
                result = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
                break;
            case DATA:
                long rawContactId = values.getAsLong(Data.RAW_CONTACT_ID);
                long dataId = db.insert("data", null, values);
                refreshContact(db, rawContactId);
                result = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChanged();
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS_ID:
                String[] id = {String.valueOf(ContentUris.parseId(uri))};
                // Rows are removed at once. The real provider first marks a contact's raw contacts
                // as deleted for sync, unless the caller is a sync adapter.
                db.delete("data", "raw_contact_id = ?", id);
                count = db.delete("contacts", "_id = ?", id);
                break;
            case DATA:
                long[] owners = rawContactIds(db, selection, selectionArgs);
                count = db.delete("data", selection, selectionArgs);
                for (long owner : owners) {
                    refreshContact(db, owner);
                }
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    /** Data rows only, e.g. a new name for a contact: its display name and index follow. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The real provider also accepts updates on contacts and raw contacts; here only data rows
        // can be updated.
        if (MATCHER.match(uri) != DATA) {
            throw new UnsupportedOperationException("Cannot update " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        long[] owners = rawContactIds(db, selection, selectionArgs);
        int count = db.update("data", values, selection, selectionArgs);
        for (long owner : owners) {
            refreshContact(db, owner);
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    private long[] rawContactIds(SQLiteDatabase db, String where, String[] args) {
        try (Cursor c = db.query(true, "data", new String[]{"raw_contact_id"}, where, args, null, null, null, null)) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    /**
     * Derives a contact's columns from its data rows: the name (else the first number) is the
     * display name; phonebook_label is its upper-case first letter, or "#"; sort_key puts the
     * "#" group first, then the letters, each sorted by name.
     */
    private void refreshContact(SQLiteDatabase db, long rawContactId) {
        String[] id = {String.valueOf(rawContactId)};
        String name = firstData(db, id, StructuredName.CONTENT_ITEM_TYPE, "data1");
        String number = firstData(db, id, Phone.CONTENT_ITEM_TYPE, "data1");
        String photoId = firstData(db, id, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "_id");
        String displayName = name != null ? name : number;
        String label = "#";
        if (displayName != null && !displayName.isEmpty()) {
            // Labels cover only A to Z, with everything else under "#". The real provider labels
            // names by the locale's alphabet.
            String first = displayName.substring(0, 1).toUpperCase(Locale.ROOT);
            if (first.charAt(0) >= 'A' && first.charAt(0) <= 'Z') {
                label = first;
            }
        }
        ContentValues values = new ContentValues();
        values.put("display_name", displayName);
        values.put("phonebook_label", label);
        values.put("sort_key", label + (displayName == null ? "" : displayName));
        // The lookup key is built from the id alone, while the real provider derives it from the
        // contact's raw contacts.
        values.put("lookup", "stand-in-" + rawContactId);
        values.put("has_phone_number", number != null ? 1 : 0);
        values.put("photo_id", photoId);
        db.update("contacts", values, "_id = ?", id);
    }

    private String firstData(SQLiteDatabase db, String[] rawContactId, String mimeType, String column) {
        try (Cursor c = db.query("data", new String[]{column}, "raw_contact_id = ? AND mimetype = ?",
                new String[]{rawContactId[0], mimeType}, null, null, "_id", "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private void notifyChanged() {
        Context context = getContext();
        context.getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        context.sendBroadcast(new Intent(ACTION_PHONE_DATA_CHANGED));
    }

    private static String and(String condition, String selection) {
        return selection == null || selection.isEmpty() ? condition : condition + " AND (" + selection + ")";
    }

    private static String[] prepend(String[] selectionArgs, String... values) {
        if (selectionArgs == null) {
            return values;
        }
        String[] args = new String[values.length + selectionArgs.length];
        System.arraycopy(values, 0, args, 0, values.length);
        System.arraycopy(selectionArgs, 0, args, values.length, selectionArgs.length);
        return args;
    }
}
