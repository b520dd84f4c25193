package com.privelio.tenthapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The mobile numbers used to log in, offered again on the login screen. Columns ID and MOBILE.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mobile_numbers.db";
    private static final String TABLE_NAME = "mobile_numbers";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, MOBILE TEXT UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Saves the number; a number already saved is not stored again (then false is returned). */
    public boolean insertData(String mobile) {
        ContentValues values = new ContentValues();
        values.put("MOBILE", mobile);
        return getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public Cursor getAllData() {
        return getReadableDatabase().query(TABLE_NAME, new String[]{"ID", "MOBILE"}, null, null, null, null, "ID ASC");
    }

    public int deleteData(String id) {
        return getWritableDatabase().delete(TABLE_NAME, "ID = ?", new String[]{id});
    }
}
