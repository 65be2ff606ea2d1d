package com.torvizo.wkremote.client.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Web-page entries of the store lists.
 */
public final class AdUtil {

    public static boolean isAdTypeOne(AdInfo info) {
        return info.linkType == 1;
    }

    /**
     * Opens the page in the browser.
     */
    public static void openWebsite(Context context, String url) {
        // A url no app can open throws ActivityNotFoundException; a non-activity context also
        // needs FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
