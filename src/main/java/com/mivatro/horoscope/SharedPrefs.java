/*
 * Static wrappers that read and write one private preferences file, "mySharedPrefs", using a new
 * Editor for each write. Each put calls apply, which updates the in-memory values at once and
 * writes to disk in the background, so a read straight after a put already sees the new value.
 */
package com.mivatro.horoscope;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {


    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("mySharedPrefs",
                Context.MODE_PRIVATE);
    }

    public static void putInt(String name, int value, Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(name, value);
        editor.apply();
    }

    public static int getInt(String name, Context context) {
        SharedPreferences reader = getPreferences(context);
        // A missing key returns 1, so callers cannot tell an unset int from a stored 1.
        return reader.getInt(name, 1);
    }

    static void putBoolean(String name, boolean value, Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(name, value);
        editor.apply();
    }

    static boolean getBoolean(String name, Boolean defaultValue, Context context) {
        SharedPreferences reader = getPreferences(context);
        return reader.getBoolean(name, defaultValue);
    }

    public static void putString(String name, String value, Context context) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(name, value);
        editor.apply();
    }

    public static String getString(String name, Context context) {
        SharedPreferences reader = getPreferences(context);
        // A missing key returns "1", not null, so callers can call equals on the result without a
        // null check.
        return reader.getString(name, "1");
    }
}
