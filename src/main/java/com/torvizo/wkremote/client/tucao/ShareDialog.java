/*
 * Shows a borderless share panel. Its title, content, link and stat page travel in the fragment's
 * argument Bundle and are read back in onCreateView. Callers build it with newInstance and open it
 * with show2, which also stores the result callback. A tap on either share button logs an
 * analytics event, maps the stat page to a share type and passes everything to ShareHelper, and
 * then the dialog dismisses itself.
 */
package com.torvizo.wkremote.client.tucao;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torvizo.wkremote.client.R;

public final class ShareDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set only by show2. It is a plain field and not one of the arguments, so it is not restored
     * when the fragment is recreated.
     */
    private ShareHelper.ShareCallback callback;

    private String title;
    private String content;
    private String link;
    private int statPage;

    /**
     * The values go into the arguments Bundle so they survive fragment recreation; onCreateView
     * reads them back with the same keys.
     */
    public static ShareDialog newInstance(String title, String content, String link, int statPage) {
        ShareDialog dialog = new ShareDialog();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString("dialog_share_title", title);
        fragmentArgs.putString("dialog_share_content", content);
        fragmentArgs.putString("dialog_share_link", link);
        fragmentArgs.putInt("dialog_share_stat_page", statPage);
        dialog.setArguments(fragmentArgs);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_tsukkomi_share, container, false);
        rootView.findViewById(R.id.dialog_tsukkomi_weixin).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_tsukkomi_weixincircle).setOnClickListener(this);
        rootView.findViewById(R.id.video_sharepanel_blank).setOnClickListener(this);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("dialog_share_title");
            content = args.getString("dialog_share_content");
            link = args.getString("dialog_share_link");
            statPage = args.getInt("dialog_share_stat_page");
        } else {
            dismissAllowingStateLoss();
        }
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stretches the window to the full screen width in pixels and keeps the height the window
        // already has. This is done in onStart because the dialog's window exists by then.
        getDialog().getWindow().setLayout(displayMetrics.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the inflated layout draw itself without the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(0x0));
        window.getAttributes().windowAnimations = R.style.sharepanel_dialog_animation;
        return dialog;
    }

    /**
     * Stores the callback before show, so it is in place before any click. A null manager does
     * nothing, and the callback is then not stored.
     */
    public final void show2(FragmentManager manager, ShareHelper.ShareCallback callback) {
        if (manager != null) {
            this.callback = callback;
            show(manager, "TsukkomiShareDialog");
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.dialog_tsukkomi_weixin: {
                // statPage 1, 2 and 3 select share types 4, 7 and 9. Any other value passes -1,
                // for which ShareListener logs no success event.
                int shareType = -1;
                if (statPage == 1) {
                    shareType = 4;
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "tsukkomi_video_share_weixin");
                } else if (statPage == 2) {
                    shareType = 7;
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "tsukkomi_video_single_share_weixin");
                } else if (statPage == 3) {
                    shareType = 9;
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "tsukkomi_comment_share_weixin");
                }
                ShareHelper.getInstance().shareToWeixin(getActivity(), title, content, link, shareType, callback);
                break;
            }
            case R.id.dialog_tsukkomi_weixincircle: {
                // The circle target uses the same mapping: statPage 1, 2 and 3 give 6, 8 and 10,
                // and any other value gives -1.
                int shareType = -1;
                if (statPage == 1) {
                    shareType = 6;
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "tsukkomi_video_share_weixincircle");
                } else if (statPage == 2) {
                    shareType = 8;
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "tsukkomi_video_single_share_weixincircle");
                } else if (statPage == 3) {
                    shareType = 10;
                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "tsukkomi_comment_share_weixincircle");
                }
                // shareToCircle receives the content as its title argument; the dialog's title is
                // not used for this target.
                ShareHelper.getInstance().shareToCircle(getActivity(), content, link, shareType, callback);
                break;
            }
            // A tap on the blank area falls through to the dismiss below; an unknown view id
            // returns without dismissing.
            case R.id.video_sharepanel_blank:
                break;
            default:
                return;
        }
        dismissAllowingStateLoss();
    }
}
