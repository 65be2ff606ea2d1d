// Stand-in for the Umeng SDK (analytics and online config), not the SDK.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    /** Every event sent, in order: the id, or "id:label" when a label is given. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Online config values; empty unless a test fills it, so callers use their defaults. */
    public static final Map<String, String> configParams = Collections.synchronizedMap(new HashMap<String, String>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
    }

    /** Returns "" for a key that has no value, which callers treat as absent. */
    public static String getConfigParams(Context context, String key) {
        String value = configParams.get(key);
        return value == null ? "" : value;
    }

    /** Nothing to fetch: configParams is the whole online config. */
    public static void updateOnlineConfig(Context context) {
    }

    public static void disableActivityTracking() {
    }

    /**
     * Empty here, while the Umeng SDK starts timing the session on this call.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
