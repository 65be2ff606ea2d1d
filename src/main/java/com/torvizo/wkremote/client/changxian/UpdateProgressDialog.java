package com.torvizo.wkremote.client.changxian;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.update.DownloadProgressListener;
import com.torvizo.wkremote.client.R;

/**
 * Non-cancelable dialog that, when shown, checks for an update under the channel name given to
 * create and displays download progress. show() triggers onCreate to inflate the views, then
 * UpdateStarter passes the result to DialogUpdateListener, which installs or downloads.
 * DialogProgressListener writes percentages into progressBar and versionNumView and dismisses the
 * dialog when the download ends. The cancel button only dismisses.
 */
public final class UpdateProgressDialog extends Dialog implements View.OnClickListener {
    ProgressBar progressBar;
    private TextView titleView;
    TextView versionNumView;
    private String channelName;

    private UpdateProgressDialog(Context context) {
        super(context);
        // Back presses and outside touches do not close it; only the cancel button or the
        // listeners do.
        setCancelable(false);
    }

    /**
     * The constructor is private, so this factory is the only way in, and the channel name is
     * always set before show().
     */
    public static UpdateProgressDialog create(Context context, String channel) {
        UpdateProgressDialog dialog = new UpdateProgressDialog(context);
        dialog.channelName = channel;
        Window window = dialog.getWindow();
        // Must run before the content view is set, which happens in onCreate during show, so it is
        // done here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_change_cx);
        progressBar = (ProgressBar) findViewById(R.id.dialog_change_version_progressbar);
        titleView = (TextView) findViewById(R.id.dialog_change_version_title);
        versionNumView = (TextView) findViewById(R.id.dialog_change_version_num);
        ((TextView) findViewById(R.id.dialog_change_version_cancel)).setOnClickListener(this);
        titleView.setText(R.string.change_dialog_title);
    }

    /**
     * Handed to UpdateAgent by DialogUpdateListener right before a download starts.
     */
    DownloadProgressListener progressListener = new DialogProgressListener(this);

    @Override
    public final void show() {
        super.show();
        // super.show() comes first so onCreate has made the views the listeners touch; an empty
        // channel name shows the dialog with no check.
        if(getContext() != null && !TextUtils.isEmpty(channelName)) {
            UpdateStarter.startUpdate(getContext(), channelName, new DialogUpdateListener(this));
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_change_version_cancel:
                dismiss();
                break;
        }
    }
}
