/*
 * Logs through android.util.Log under the tag WKHttpClient, with info at debug level and warn at
 * warn level, and only while debugEnabled is true.
 */
package com.torvizo.http;

import android.util.Log;

public final class HttpLog {
    private static volatile boolean debugEnabled = false;

    public static void info(String msg, Object... args) {
        print(Log.DEBUG, msg, args);
    }

    public static void warn(String msg, Object... args) {
        print(Log.WARN, msg, args);
    }

    private static void print(int level, String msg, Object... args) {
        if (debugEnabled) {
            String message;
            // Formatting runs only when arguments are given, so a message containing % with no
            // arguments is logged unchanged.
            if (args.length > 0) {
                message = String.format(msg, args);
            } else {
                message = msg;
            }
            Log.println(level, "WKHttpClient", message);
        }
    }
}
