/*
 * Reads the distribution channel from the application's manifest meta-data and falls back to a
 * fixed default name when it cannot be read.
 */
package com.torvizo.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The distribution channel, declared as the UMENG_CHANNEL meta-data of the application.
 */
public final class ChannelUtil {
    private static final String DEFAULT_CHANNEL = "default";

    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is what makes the platform fill info.metaData; without the flag the
            // bundle comes back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                String channel = info.metaData.getString("UMENG_CHANNEL");
                // A missing or empty value falls through to the default, as does a failed package
                // lookup.
                if (!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return DEFAULT_CHANNEL;
    }
}
