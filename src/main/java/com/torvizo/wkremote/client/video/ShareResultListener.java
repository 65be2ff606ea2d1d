/*
 * Share callback that shows a success toast when the share reports result code 200. Any other code
 * is ignored without feedback.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.ShareHelper;

final class ShareResultListener implements ShareHelper.ShareCallback {

    final VideoDetailsTabAct activity;

    ShareResultListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode) {
        if (resultCode == 200) {
            activity.showToast(activity.getString(R.string.tucao_share_successed));
        }
    }
}
