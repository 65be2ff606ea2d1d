/*
 * Shows a share-succeeded toast in TucaoCommentActivity when the share helper reports code 200;
 * every other code is ignored.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tucao.ShareHelper;

final class TucaoShareListener implements ShareHelper.ShareCallback {
    final TucaoCommentActivity activity;

    TucaoShareListener(TucaoCommentActivity tucaoCommentActivity) {
        activity = tucaoCommentActivity;
    }

    @Override
    public final void onResult(int code) {
        if (code == 200) {
            String share = activity.getString(R.string.tucao_share_successed);
            activity.showToast(share);
        }
    }
}
