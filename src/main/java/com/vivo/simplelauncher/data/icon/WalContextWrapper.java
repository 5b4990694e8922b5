package com.vivo.simplelauncher.data.icon;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * A context which adds MODE_NO_LOCALIZED_COLLATORS to an openOrCreateDatabase call.
 */

public class WalContextWrapper extends ContextWrapper {


    public WalContextWrapper(Context base) {
        super(base);
    }

    /**
     * Opens the database without localized collators.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // ORing keeps whatever mode bits the caller passed and only adds the no-collators flag.
        return super.openOrCreateDatabase(name, mode | Context.MODE_NO_LOCALIZED_COLLATORS, factory, errorHandler);
    }
}
