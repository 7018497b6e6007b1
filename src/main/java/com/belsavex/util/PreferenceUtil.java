/*
 * Values kept, as text, in the app's one SharedPreferences file.
 */
package com.belsavex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static final String FILE_NAME = "app_preferences";

    /**
     * Each call opens the same private file by name, so a value written through put with one
     * context is read back by get with any other.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // Stores String.valueOf(value): 5 comes back as the text "5", and null as the text "null";
        // apply writes asynchronously.
        preferences(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        // The default is cast to String before the lookup, so it must be a String or null.
        return preferences(context).getString(key, (String) defaultValue);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
