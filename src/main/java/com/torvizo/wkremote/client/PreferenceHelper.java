/*
 * Each method fetches the private "preference" SharedPreferences again on every call and reads or
 * writes one typed key. The setters save with apply().
 */
package com.torvizo.wkremote.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the "preference" file, which other classes also read and write directly.
 */
public final class PreferenceHelper {
    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static boolean getPreferenceBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setPreferenceBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, but later reads through the same preferences
        // already see the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key is missing.
     */
    public static String getPreferenceString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static String getPreferenceStringOrDefault(Context context, String key, String defValue) {
        // Returns defValue only when the key is missing.
        return getPreferences(context).getString(key, defValue);
    }

    public static void setPreferenceString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
