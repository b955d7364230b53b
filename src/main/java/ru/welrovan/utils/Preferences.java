/*
 * Reads and writes string and boolean values in one private preferences file named settings,
 * opened from the given Context on every call. Missing keys read as an empty string or false.
 * Writes use apply, so they show in memory at once and reach disk in the background.
 */
package ru.welrovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }
}
