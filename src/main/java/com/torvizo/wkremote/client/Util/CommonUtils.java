/*
 * Static helpers that share no state. They copy an app asset into a stream, read weak references
 * without failing on null, check the device and package, convert dp to pixels and parse size
 * strings.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public final class CommonUtils {

    /**
     * Reads the asset in 2048-byte chunks until read returns -1. On success it flushes and closes
     * output, so the caller must not write to it afterwards. It returns false when the asset is
     * missing or an I/O error occurs.
     */
    public static boolean copyAsset(Context context, String asset, OutputStream output) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(asset);
            byte[] buf = new byte[2048];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            inputStream.close();
            output.flush();
            output.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static <T> T getReferent(WeakReference<T> reference) {
        return reference != null ? reference.get() : null;
    }

    public static boolean isXiaomi() {
        // Build.MANUFACTURER is lowercased first, so "Xiaomi" and "XIAOMI" both match.
        final String deviceBrand = Build.MANUFACTURER.toLowerCase();

        return deviceBrand.contains("xiaomi");
    }

    public static int dpToPx(Context context, float value) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: density 1.5 and 11 dp give 16.5 + 0.5
        // = 17 px.
        return (int) (density * value + 0.5f);
    }

    public static String parseSizeMb(String appSize) {
        if (!TextUtils.isEmpty(appSize)) {
            String tempSize = appSize;
            if (appSize.contains("MB")) {
                tempSize = appSize.replace("MB", "");
            }
            try {
                // Math.ceil rounds up, and String.valueOf of a double keeps a decimal part, so
                // "12.3MB" becomes "13.0". Text that is not a number returns "0".
                tempSize = String.valueOf(Math.ceil(Double.valueOf(tempSize)));
                appSize = tempSize;
            } catch (Exception e) {
                appSize = "0";
            }
            return appSize;
        }
        return "0";
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Gives 0 when the package lookup fails.
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static boolean isSubClient(Context context) {
        boolean subClient = false;

        if (null != context) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // True only when the running package name equals this fixed sub-client package. A
                // null context or a failed lookup gives false.
                subClient = ("com.torvizo.wkremote.subclient".equals(packageInfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return subClient;
    }
}
