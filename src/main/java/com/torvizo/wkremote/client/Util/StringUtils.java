/*
 * Provides two string helpers: a blank test that also treats the text null as blank, and a
 * formatter that turns a count of seconds into zero-padded hours, minutes and seconds.
 */
package com.torvizo.wkremote.client.Util;

import android.text.TextUtils;

public final class StringUtils {

    /**
     * Returns true for null, for empty text, and for "null" in any casing, such as "NULL"; text
     * made only of spaces is not blank.
     */
    public static boolean isBlankOrNull(CharSequence str) {
        if (!TextUtils.isEmpty(str) && str.toString().toLowerCase().equals("null")) {
            return true;
        }
        return TextUtils.isEmpty(str);
    }

    /**
     * Example: 3725 gives hour 1, min 2 and sec 5, so the result is "01:02:05". Hours are not
     * capped, so 36000 gives "10:00:00".
     */
    public static String formatDuration(int duration) {
        String time = "";
        try {
            int hour = duration / 3600;
            int min = (duration - hour * 3600) / 60;
            int sec = (duration - hour * 3600 - min * 60);
            time = (hour > 9 ? String.valueOf(hour) : new StringBuilder().append("0")
                    .append(hour).toString())
                    + ":"
                    + (min > 9 ? String.valueOf(min) : new StringBuilder("0")
                    .append(min).toString())
                    + ":"
                    + (sec > 9 ? String.valueOf(sec) : new StringBuilder("0")
                    .append(sec).toString());
        } catch (Exception e) {
        }
        return time;
    }
}
