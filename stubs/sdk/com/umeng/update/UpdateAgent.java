// Stand-in for the Umeng SDK (update), not the SDK.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** Every check answers that there is no update; nothing is ever downloaded. */
public final class UpdateAgent {

    public static final int STATUS_NO_UPDATE = 1;

    private static UpdateResultListener updateListener;

    private UpdateAgent() {
    }

    /** The answer is the same for every channel. */
    public static void setChannel(String channelName) {
    }

    /** The caller shows the result itself; the stand-in never shows a popup anyway. */
    public static void disableAutoPopup() {
    }

    public static void restoreDefaults() {
        updateListener = null;
    }

    public static void setUpdateListener(UpdateResultListener listener) {
        updateListener = listener;
    }

    /** No download ever runs, so the listener is never called. */
    public static void setDownloadListener(DownloadProgressListener listener) {
    }

    public static void checkUpdate(Context context) {
        reportNoUpdate();
    }

    public static void forceCheckUpdate(Context context) {
        reportNoUpdate();
    }

    /** The listener hears the answer later on the main thread, as it would after a network check. */
    private static void reportNoUpdate() {
        final UpdateResultListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateResult(STATUS_NO_UPDATE, null);
            }
        });
    }

    /** Null: no update file is ever downloaded. */
    public static File getDownloadedFile(Context context, UpdateInfo info) {
        return null;
    }

    /** No update is ever offered, so there is nothing to download. */
    public static void startDownload(Context context, UpdateInfo info) {
    }

    public static void startInstall(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
