/*
 * Presents a full-width share panel with buttons for Sina Weibo, WeChat, WeChat Moments and QQ,
 * each posting through a Umeng UMSocialService. newInstance stores the service, the listener and
 * two visibility values in static fields that onCreateView and onClick read later, so the latest
 * newInstance call governs every instance. A click on a platform button shares and dismisses, and
 * a click on the blank area only dismisses.
 */
package com.torvizo.wkremote.client.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.torvizo.wkremote.client.R;

public final class ShareDialog extends DialogFragment implements View.OnClickListener {

    /**
     * These static fields outlive the fragment, so a newer newInstance call replaces the values
     * for any instance that is still open.
     */
    private static ShareListener listener;
    private static UMSocialService shareService;

    private static int weiboVisibility = View.VISIBLE;
    private static int weixinVisibility = View.VISIBLE;
    private static int weixinCircleVisibility = View.VISIBLE;
    private static int qqVisibility = View.VISIBLE;

    /**
     * weibo and qq take View visibility constants such as View.VISIBLE or View.GONE. Both WeChat
     * buttons are reset to visible on every call.
     */
    public static ShareDialog newInstance(UMSocialService service, ShareListener shareListener, int weibo, int qq) {
        shareService = service;
        listener = shareListener;
        weiboVisibility = weibo;
        weixinVisibility = View.VISIBLE;
        weixinCircleVisibility = View.VISIBLE;
        qqVisibility = qq;
        return new ShareDialog();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.dialog_main_share, container, false);

        rootView.findViewById(R.id.dialog_share_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_share_weibo).setVisibility(weiboVisibility);
        rootView.findViewById(R.id.dialog_share_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_share_weixin).setVisibility(weixinVisibility);
        rootView.findViewById(R.id.dialog_share_weixincircle).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_share_weixincircle).setVisibility(weixinCircleVisibility);
        rootView.findViewById(R.id.dialog_share_qq).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_share_qq).setVisibility(qqVisibility);
        // The blank area around the panel also routes to onClick, where it only dismisses.
        rootView.findViewById(R.id.video_sharepanel_blank).setOnClickListener(this);

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The width becomes the full display width in pixels. The height passed back is the
        // window's current height attribute, so only the width changes.
        getDialog().getWindow().setLayout(metrics.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The enter and exit animations come from the sharepanel style.
        window.getAttributes().windowAnimations = R.style.sharepanel_dialog_animation;
        return dialog;
    }

    @Override
    public final void onClick(View v) {

        // Without a service, every click, including the platform buttons, only closes the panel.
        if (shareService == null) {
            dismissAllowingStateLoss();
            return;
        } else {
            switch (v.getId()) {
                case R.id.video_sharepanel_blank:
                    dismissAllowingStateLoss();
                    break;
                case R.id.dialog_share_weibo:
                    share(SHARE_MEDIA.SINA);
                    break;

                case R.id.dialog_share_weixin:
                    share(SHARE_MEDIA.WEIXIN);
                    break;

                case R.id.dialog_share_weixincircle:
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;

                case R.id.dialog_share_qq:
                    share(SHARE_MEDIA.QQ);
                    break;
            }
        }
    }

    private void share(SHARE_MEDIA share_medium) {
        // Passes no callback to postShare. The listener is told as soon as the call returns, and
        // then the panel is dismissed.
        shareService.postShare(getActivity(), share_medium, null);
        if (listener != null) {
            listener.onShared();
        }
        dismissAllowingStateLoss();
    }


    public interface ShareListener {
        void onShared();
    }
}
