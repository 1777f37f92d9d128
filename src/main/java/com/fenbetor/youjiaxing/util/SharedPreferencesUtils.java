/*
 * Wraps one preferences file named "youjiaxing", private to the app. Each getter reads a key and
 * falls back to a default when the key is absent. Each setter opens an editor, writes one value
 * and applies it. Because apply updates the in-memory copy at once and writes to disk in the
 * background, a get right after a set sees the new value.
 */
package com.fenbetor.youjiaxing.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All app settings live in one preferences file. Setting a String to null removes its key.
 */
public class SharedPreferencesUtils {

    private static final String PREFERENCES_NAME = "youjiaxing";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, so each key must
     * keep one type across these methods.
     */
    public static String getStringPreference(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setStringPreference(Context context, String key, String value) {
        if (value == null) {
            clearPrefrenceForKey(context, key);
        } else {
            getPreferences(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongPreference(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setLongPreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static float getFloatPreference(Context context, String key, float defValue) {
        return getPreferences(context).getFloat(key, defValue);
    }

    public static void setFloatPreference(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    /**
     * After removal, every getter returns its default for the key.
     */
    public static void clearPrefrenceForKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
