package com.mivatro.horoscope;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mivatro.horoscope.db.listener.DBResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offline copies of server replies: one SQLite table of key/value rows, each value the object's
 * Gson JSON (default field names, as the callers read it back with a plain Gson). Reads and
 * writes run on the calling thread and the listener is called before get returns.
 */
public class Cache {

    private static final String DB_NAME = "cache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "cache";
    private static final String COLUMN_KEY = "cache_key";
    private static final String COLUMN_VALUE = "cache_value";

    /**
     * Null when no context was given (a fragment already detached): then nothing is saved and
     * every read finds nothing.
     */
    private final Helper helper;

    public Cache(Context context) {
        helper = context == null ? null : new Helper(context.getApplicationContext());
    }

    /**
     * Stores value as JSON under key, replacing any earlier value. A null value removes the key.
     */
    public void save(String key, Object value) {
        if (helper == null || key == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            if (value == null) {
                db.delete(TABLE, COLUMN_KEY + " = ?", new String[]{key});
            } else {
                ContentValues values = new ContentValues();
                values.put(COLUMN_KEY, key);
                values.put(COLUMN_VALUE, new Gson().toJson(value));
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            helper.close();
        }
    }

    /**
     * Calls listener with the value stored under key as a JSONObject, or with null when nothing
     * is stored (or the stored JSON is not an object).
     */
    public void get(String key, DBResultListener listener) {
        String json = null;
        if (helper != null && key != null) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(TABLE, new String[]{COLUMN_VALUE}, COLUMN_KEY + " = ?",
                        new String[]{key}, null, null, null);
                if (cursor.moveToFirst()) {
                    json = cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
            }
        }

        JSONObject result = null;
        if (json != null) {
            try {
                result = new JSONObject(json);
            } catch (JSONException e) {
                result = null;
            }
        }
        listener.onDBResult(result);
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
                    + COLUMN_VALUE + " TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
