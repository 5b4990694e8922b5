/*
 * Base for a single-table SQLite cache: a subclass supplies the schema through createTable, and
 * this class opens the database through WalContextWrapper, serves queries and inserts rows. Any
 * change of schema version drops and recreates the table, discarding every cached row instead of
 * migrating it. Writes stop for good once the disk is reported full.
 */
package com.vivo.simplelauncher.data.icon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.simplelauncher.util.Logger;

public abstract  class SQLiteCacheHelper {
    private String tableName;

    private OpenHelper openHelper;

    /**
     * Set once SQLiteFullException is seen and never cleared, so every later insert on this
     * instance is skipped.
     */
    private boolean diskFull;

    public SQLiteCacheHelper(Context context, String name, int version, String tableName) {
        this.tableName = tableName;
        openHelper = new OpenHelper(context, name, version);
        diskFull = false;
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, int version) {
            super(new WalContextWrapper(context), name, null, version);
        }

        private void recreateTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            onCreate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
           createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
           if (oldVer != newVer) {
               recreateTable(db);
           }
        }
    }


    private void onDiskFull() {
        Logger.logError("SQLiteCacheHelper", "disk is full, all write operation will be ignored");
        diskFull = true;
    }

    protected abstract void createTable(SQLiteDatabase db);

    /**
     * Opens the writable database even for reads. With a null selection every row is returned, and
     * the caller owns the cursor and must close it.
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db.query(tableName, projection, selection, selectionArgs,
                null, null, null);
    }

    public void insert(ContentValues values) {
        if (diskFull) {
            Logger.logError("SQLiteCacheHelper", "disk maybe full, ignore write");
            return;
        }

        try {
            SQLiteDatabase db = openHelper.getWritableDatabase();

            // CONFLICT_REPLACE deletes any row with the same primary key first, so re-inserting an
            // icon for an existing component and profile overwrites it.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteFullException e) {
            onDiskFull();
        } catch (SQLiteException e) {
            Logger.logErrorWithError("SQLiteCacheHelper", "inbsertOrReplace icon failed!", e);
        }
    }

}
