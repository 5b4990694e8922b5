/*
 * Reads a table of the launcher's content provider through the app's content resolver and turns
 * each row into one line of "column=value" pairs. Data tests can then compare whole tables as
 * lists of strings.
 */
package com.vivo.simplelauncher.data;

import android.database.Cursor;
import android.net.Uri;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.data.provider.LauncherProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's database as the data tests see it.
 */
public final class DataTestSupport {
    private DataTestSupport() {
    }

    /** The table's rows as "column=value ..." lines, in _id order. */
    public static List<String> rows(String table, String... columns) {
        List<String> rows = new ArrayList<>();
        Uri uri = Uri.parse("content://" + LauncherProvider.AUTHORITY + "/" + table);
        // Sorting by "_id" keeps the order stable between runs. The try-with-resources closes the
        // cursor even when a later step throws.
        try (Cursor c = LauncherTestSupport.app().getContentResolver().query(uri, columns, null, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // Cursor index i matches columns[i] because the projection is the columns
                    // array itself. An SQL NULL comes back from getString as null, and
                    // StringBuilder appends it as "null", which is why expected rows read
                    // "intent=null".
                    row.append(i == 0 ? "" : " ").append(columns[i]).append('=').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
