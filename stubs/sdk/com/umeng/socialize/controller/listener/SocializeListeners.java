// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.ShareEntity;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    public interface SnsPostListener {
        void onStart();

        /** status 200 means the share succeeded. */
        void onComplete(int status, ShareEntity entity);
    }

    public interface UMShareBoardListener {
        void onShow();

        void onDismiss();
    }
}
