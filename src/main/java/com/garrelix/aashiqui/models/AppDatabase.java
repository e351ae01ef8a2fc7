/*
 * Caches JSON strings in one SQLite table, one row per numeric id, each tagged with a type string
 * used for lookup. insertJsonInDatabase first asks getCount whether the type is present, then
 * either updates the JSON of the given id or inserts a new row. getJson reads the cached text back
 * by type. Every method opens the database through getWritableDatabase, so the file and table are
 * created on first use.
 */
package com.garrelix.aashiqui.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

public class AppDatabase extends SQLiteOpenHelper {


    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every cached row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "aashiqui";
    private static final String ROW = "id";
    private static final String TYPE = "type";
    private static final String JSON = "json";
    private static final String TABLE = "aashiqui";

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so inserting a second row with an id already in use is
        // rejected rather than adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + "(" +
                ROW + " INTEGER PRIMARY KEY," + TYPE + " TEXT," + JSON + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {

        // Old rows are discarded, not migrated; onCreate then rebuilds the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void insertJsonInDatabase(@NonNull String json, int row, String type) {
        // An empty string is never stored, so an empty result from getJson keeps meaning that
        // nothing is cached.
        if (!json.isEmpty()) {
            int count = getCount(type);
            // Presence is decided by type, but the update below matches by id. For example, with
            // type "feed" already stored and row 2 passed in, only the row whose id is 2 gets the
            // new JSON.
            if (count > 0) {
                updateJson(json, row);
            } else {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(ROW, row);
                values.put(TYPE, type);
                values.put(JSON, json);
                db.insert(TABLE, null, values);
                db.close();
            }
        }
    }

    private void updateJson(String feedJson, int row) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(JSON, feedJson);
        db.update(TABLE, values, ROW + " = ?", new String[]{String.valueOf(row)});
    }

    public String getJson(String type) {
        String selectQuery = "SELECT * FROM " + TABLE + " WHERE " + TYPE + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        String feedJson = "";
        // Walks every matching row and keeps the last one whose JSON is non-null and non-empty.
        // With no match, or only empty JSON, the result stays "".
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex(JSON)) != null && cursor.getString(cursor.getColumnIndex(JSON)).length() > 0)
                    feedJson = cursor.getString(cursor.getColumnIndex(JSON));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return feedJson;
    }

    public int getCount(String type) {
        String selectQuery = "SELECT * FROM " + TABLE + " WHERE " + TYPE + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        // Counts matching rows, not distinct ids; 0 means nothing is cached for this type.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
