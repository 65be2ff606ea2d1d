// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareConfig;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/** Every share completes at once with status 200 (success); nothing leaves the device. */
public class UMSocialService {

    public static final int STATUS_SUCCESS = 200;

    private final ShareConfig config = new ShareConfig();
    private SocializeListeners.UMShareBoardListener boardListener;

    /** Nothing is sent, so the text is not kept. */
    public void setShareContent(String text) {
    }

    /** Nothing is sent, so the media is not kept. */
    public void setShareMedia(UMediaObject media) {
    }

    public ShareConfig getConfig() {
        return config;
    }

    public void setShareBoardListener(SocializeListeners.UMShareBoardListener listener) {
        boardListener = listener;
    }

    /** No board is drawn: the listener, if any, hears it shown and dismissed at once. */
    public void openShare(Activity activity, boolean directShare) {
        if (boardListener != null) {
            boardListener.onShow();
            boardListener.onDismiss();
        }
    }

    /** The listener, if any, hears start and completion on the main thread. */
    public void postShare(Context context, SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_SUCCESS, new ShareEntity());
            }
        });
    }
}
