/*
 * Formats a Date with a pattern and counts day steps between two instants by stepping a Calendar
 * forward.
 */
package com.torvizo.wkremote.client.Util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String format, Date data) {
        String result = null;

        // Returns null when the date is null or the pattern is empty.
        if (data != null && !TextUtils.isEmpty(format)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            result = simpleDateFormat.format(data);
        }

        return result;
    }

    /**
     * Moves startDate itself forward, so the caller's Calendar is changed. Example: start at
     * midnight and end exactly two days later counts 2 steps, which returns 1.
     */
    public static int countDaysBetween(Calendar startDate, Calendar endDate) {
        int count = 0;
        while (startDate.before(endDate)) {
            count++;
            startDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return count > 0 ? count - 1 : count;
    }

    public static int daysBetween(long startTime, long endTime) {
        // Stays Integer.MAX_VALUE when either time is -1.
        int count = Integer.MAX_VALUE;

        if (startTime != -1 && endTime != -1) {
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(startTime);

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(endTime);

            count = countDaysBetween(startCalendar, endCalendar);
        }

        return count;
    }
}
