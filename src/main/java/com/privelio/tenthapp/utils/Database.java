/*
 * Keeps favourites offline in SQLite: addToDatabase writes a favourite's JSON text under its
 * chapter_content_id, and selectFromDatabase reads every row back as a JSONArray ordered by row
 * id. onUpgrade drops and recreates the table, so stored favourites are lost when the schema
 * version changes.
 */
package com.privelio.tenthapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline favourites: each favourite object's JSON text, keyed by its chapter_content_id.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TAG = Database.class.getSimpleName();
    private static final String DATABASE_NAME = "favourites.db";
    private static final String TABLE_NAME = "favourites";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on chapter_content_id is what lets CONFLICT_REPLACE in
        // addToDatabase swap an old copy for the new one instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "chapter_content_id TEXT UNIQUE, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Stores the favourite, replacing an earlier copy with the same chapter_content_id. */
    public long addToDatabase(JSONObject favourite) {
        ContentValues values = new ContentValues();
        // optString yields "" when the key is absent, so favourites without an id all share the
        // key "" and replace one another.
        values.put("chapter_content_id", favourite.optString("chapter_content_id"));
        values.put("data", favourite.toString());
        // REPLACE deletes the old row and inserts a new one with a fresh AUTOINCREMENT id, so a
        // re-added favourite moves to the end of selectFromDatabase's order; the new row id, or -1
        // on failure, is returned.
        return getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** All stored favourites, oldest first. */
    public JSONArray selectFromDatabase() {
        JSONArray favourites = new JSONArray();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{"data"}, null, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            try {
                // A row whose text no longer parses as a JSON object is logged and skipped rather
                // than failing the whole read.
                favourites.put(new JSONObject(cursor.getString(0)));
            } catch (JSONException e) {
                Log.e(TAG, "selectFromDatabase: " + e);
            }
        }
        cursor.close();
        return favourites;
    }
}
