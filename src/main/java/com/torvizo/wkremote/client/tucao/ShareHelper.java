/*
 * Wraps a single social-share controller for two targets, a chat message and a friends circle.
 * Each share method builds that target's content object, appends a tracking parameter to the link
 * and installs the content on the shared controller, and then posts through doShare. Setting the
 * content and then posting must happen in that order on the same controller. The post result
 * arrives in ShareListener, which forwards the status to the caller's callback, logs an analytics
 * event per share type on success and clears the library's listeners.
 */
package com.torvizo.wkremote.client.tucao;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {
    private static ShareHelper instance;

    /**
     * Created once in the private constructor; every share call sets its media on this same
     * instance before posting.
     */
    UMSocialService controller;

    private ShareHelper() {
        controller = com.umeng.socialize.controller.SocialServiceFactory.getSocialService("com.umeng.share");
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public final void shareToWeixin(Context context, String title, String description, String url, int shareType, ShareCallback callback) {
        // A null context or controller makes the call return without sharing and without invoking
        // the callback.
        if (context == null || controller == null) {
            return;
        }
        UMImage htmlImageurl = new UMImage(context);
        WeiXinShareContent weiXinContent = new WeiXinShareContent();
        weiXinContent.setShareContent(description);
        weiXinContent.setTitle(title);
        weiXinContent.setShareImage((UMediaObject) htmlImageurl);
        weiXinContent.setTargetUrl(appendTrackingParam(url));
        controller.setShareMedia(weiXinContent);

        doShare(context, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN, shareType, callback);
    }

    /**
     * Here the title string is used both as the share text and as the title.
     */
    public final void shareToCircle(Context context, String title, String url, int shareType, ShareCallback callback) {
        if (context == null || controller == null) {
            return;
        }
        UMImage htmlImageurl = new UMImage(context);
        CircleShareContent weChatCircleContent = new CircleShareContent();
        weChatCircleContent.setShareContent(title);
        weChatCircleContent.setTitle(title);
        weChatCircleContent.setShareImage((UMediaObject) htmlImageurl);
        weChatCircleContent.setTargetUrl(appendTrackingParam(url));
        controller.setShareMedia(weChatCircleContent);

        doShare(context, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE, shareType, callback);
    }

    /**
     * Adds tsrc=wkapp with "&" when the link already has a query and with "?" otherwise. For
     * example, "/v?id=3" becomes "/v?id=3&tsrc=wkapp", and "/v" becomes "/v?tsrc=wkapp".
     */
    private static String appendTrackingParam(String url) {
        if (url.contains("?")) {
            url += "&tsrc=wkapp";
        } else {
            url += "?tsrc=wkapp";
        }
        return url;
    }

    private void doShare(Context context, com.umeng.socialize.bean.SHARE_MEDIA type, int shareType, ShareCallback callback) {
        if (context == null || controller == null) {
            return;
        }
        // Any exception thrown by postShare is caught and ignored, and nothing reports it to the
        // caller.
        try {
            controller.postShare(context, type, new ShareListener(context, shareType, callback));
        } catch (Exception e) {

        }
    }

    /**
     * error receives the raw status code from the share library; ShareListener treats 200 as
     * success.
     */
    public interface ShareCallback {
        void onResult(int error);
    }

    /**
     * A new listener is created for each post and holds the context, share type and callback for
     * that attempt.
     */
    public final class ShareListener implements SocializeListeners.SnsPostListener {
        private Context context;
        private int shareType;
        private ShareCallback callback;

        public ShareListener(Context context, int shareType, ShareCallback callback) {
            super();
            this.callback = callback;
            this.context = context;
            this.shareType = shareType;
        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void onComplete(int status, com.umeng.socialize.bean.ShareEntity response) {
            if (callback != null) {
                callback.onResult(status);
                // Success events are logged only when a callback was supplied and the status is
                // 200. Types 4 and 6 through 12 each map to one event; 5 or any other value logs
                // nothing.
                if (status == 200) {
                    if (context == null) {
                        return;
                    }
                    switch (shareType) {
                        case 4:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_video_details_weixin_successed");
                            break;
                        case 6:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_video_details_circle_successed");
                            break;
                        case 7:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_single_tucao_weixin_successed");
                            break;
                        case 8:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_single_tucao_circle_successed");
                            break;
                        case 9:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_single_comment_weixin_successed");
                            break;
                        case 10:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_single_comment_circle_successed");
                            break;
                        case 11:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_tucao_H5_weixin_successed");
                            break;
                        case 12:
                            com.umeng.analytics.MobclickAgent.onEvent(context, "share_tucao_H5_circle_successed");
                            break;
                        default:
                            break;
                    }
                }
            }
            // Runs on every completion, success or not, and clears the library's listeners after
            // the post.
            if (controller != null) {
                controller.getConfig();
                com.umeng.socialize.bean.ShareConfig.clearListeners();
            }
            // Drops the context reference so the listener no longer holds the activity after
            // completion.
            if (context != null) {
                context = null;
            }
        }

    }
}
