/*
 * Records payment acknowledgements in SQLite: addToDatabase inserts a status and payload row and
 * returns its generated id, which deleteRow later takes, as a string, to remove that row.
 * onUpgrade drops the table, discarding any rows not yet deleted.
 */
package com.privelio.tenthapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Payment acknowledgements waiting for the server: a row per acknowledgement sent, deleted once the
 * server confirms it. The row id is the request's requester string.
 */
public class DatabasePayment extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "payments.db";
    private static final String TABLE_NAME = "payments";

    public DatabasePayment(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT, payload TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long addToDatabase(String status, String payload) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("payload", payload);
        // insert returns the AUTOINCREMENT row id, or -1 if the insert fails.
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public int deleteRow(String id) {
        // Returns the number of rows removed: 1 for a stored id, 0 for an unknown or already
        // deleted one.
        return getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{id});
    }
}
