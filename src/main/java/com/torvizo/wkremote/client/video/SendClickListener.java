package com.torvizo.wkremote.client.video;

import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.TucaoApi;

/**
 * Back closes the screen; send posts the trimmed text to the thread (/tucao/saveduanzi). The text
 * watcher attaches this to the send button only while the text is 1 to 140 characters long.
 */
final class SendClickListener implements View.OnClickListener {
    final SendTucaoActivity activity;

    SendClickListener(SendTucaoActivity sendTucaoActivity) {
        activity = sendTucaoActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_actionbar_back:
                activity.finish();
                break;
            case R.id.actionbar_send:
                // State 0 is "sending": button off, spinner on.
                SendTucaoActivity.setSendState(activity, 0);
                // Called only for its effect, since the returned instance is not used.
                TucaoApi.getInstance(activity);
                // The text is trimmed before sending, so what is posted can be shorter than what
                // the watcher counted.
                TucaoApi.saveDuanzi(activity.tid, activity.inputText.getText().toString().trim(), activity.listener);
                break;
        }
    }
}
