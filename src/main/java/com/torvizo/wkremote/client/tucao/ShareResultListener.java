/*
 * Shows a short success toast for a share callback, but only when the screen is active and the
 * code is 200; every other outcome is silent.
 */
package com.torvizo.wkremote.client.tucao;

import android.widget.Toast;

import com.torvizo.wkremote.client.R;

final class ShareResultListener implements ShareHelper.ShareCallback {

    final WuKongWebView activity;


    ShareResultListener(final WuKongWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final int errorCode) {
        if (activity.active && errorCode == 200) {
            final String msg =
                    activity.getString(R.string.tucao_share_successed
                    );
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT
            ).show();
        }
    }
}
