package com.mivatro.horoscope;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one private preferences file named "mySharedPrefs".
 */
public class SharedPrefs {


    private static SharedPreferences.Editor getEditor(Context mContext) {
        return getPreferences(mContext).edit();
    }

    public static SharedPreferences getPreferences(Context mContext) {
        return mContext.getSharedPreferences("mySharedPrefs",
                Context.MODE_PRIVATE);
    }

    public static void putInt(String name, int value, Context mContext) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putInt(name, value);
        // apply writes to disk in the background. Reads in this process see the new value at once.
        editor.apply();
    }

    public static int getInt(String name, Context mContext) {
        SharedPreferences reader = getPreferences(mContext);
        // A missing key reads as 1.
        return reader.getInt(name, 1);
    }

    static void putBoolean(String name, boolean value, Context mContext) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putBoolean(name, value);
        editor.apply();
    }

    static boolean getBoolean(String name, Boolean value, Context mContext) {
        SharedPreferences reader = getPreferences(mContext);
        return reader.getBoolean(name, value);
    }

    public static void putString(String name, String value, Context mContext) {
        SharedPreferences.Editor editor = getEditor(mContext);
        editor.putString(name, value);
        editor.apply();
    }

    public static String getString(String name, Context mContext) {
        SharedPreferences reader = getPreferences(mContext);
        // A missing key reads as "1". A comparison against any real stored value therefore fails.
        return reader.getString(name, String.valueOf(1));
    }
}
