/*
 * Wraps one private preferences file behind static get and set calls that pick the typed accessor
 * from the value's class.
 */
package com.evnofen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取，按值类型读写；需先在App中init
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "evnofen";
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context so the static field never holds an activity; until init
        // runs, getSp throws NullPointerException.
        SharedPreferencesUtils.context = context.getApplicationContext();
    }

    private static SharedPreferences getSp() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes only Boolean and String; any other type, or null, applies an empty edit. apply saves
     * asynchronously.
     */
    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /**
     * Dispatches on the default's type, so get("handPass", false) reads a boolean. Reading a key
     * stored with another type throws ClassCastException, and a null or unsupported default is
     * returned unchanged.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return defaultValue;
    }
}
