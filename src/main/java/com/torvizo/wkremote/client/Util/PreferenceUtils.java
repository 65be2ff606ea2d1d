/*
 * Keeps one-time UI markers in a SharedPreferences passed in by the caller. showIfFirstTime and
 * hideAndMarkShown share a key, so a view that was dismissed once stays hidden afterwards.
 */
package com.torvizo.wkremote.client.Util;

import android.content.SharedPreferences;
import android.view.View;

public final class PreferenceUtils {
    /**
     * Preference Constants
     */
    private static final int SHOW_ICON_MAX = 50;
    /**
     * The stored int is always 50, and this class only checks whether the key is present.
     */
    private static final String MENU_OPEN_DRAWER = "menu_open_drawer";

    public static void putMenuOpenDrawer(SharedPreferences sharedPref) {
        sharedPref.edit().putInt(MENU_OPEN_DRAWER, SHOW_ICON_MAX).apply();
    }

    public static void saveVideoHistoryIcon(SharedPreferences sharedPref, boolean isVideoHistoryIcon) {
        final String PREFERENCE_VIDEO_HISTORY = "icon_video_history";
        if (sharedPref != null) {
            sharedPref.edit().putBoolean(PREFERENCE_VIDEO_HISTORY, isVideoHistoryIcon).apply();
        }
    }

    public static void showIfFirstTime(SharedPreferences sharedPref, String key, View view) {
        // Only ever makes the view visible. When the key exists, the current visibility is left
        // unchanged.
        final int result = sharedPref.contains(key) ? View.GONE : View.VISIBLE;
        if (result == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideAndMarkShown(SharedPreferences sharedPref, String key, View view) {
        if (!sharedPref.contains(key)) {
            sharedPref.edit().putInt(key, SHOW_ICON_MAX).apply();
        }
        view.setVisibility(View.GONE);
    }
}
