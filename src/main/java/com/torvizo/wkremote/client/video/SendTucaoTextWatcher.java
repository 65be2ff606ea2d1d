/*
 * Keeps the send button and counter of SendTucaoActivity in step with the typed text after every
 * edit. Sending is enabled, with normal colours, only when the trimmed text is 1 to 140 characters
 * long.
 */
package com.torvizo.wkremote.client.video;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;

import com.torvizo.wkremote.client.R;

final class SendTucaoTextWatcher implements TextWatcher {
    final SendTucaoActivity activity;

    SendTucaoTextWatcher(SendTucaoActivity sendTucaoActivity) {
        activity = sendTucaoActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String content = s.toString().trim();
        int length = content.length();
        ColorStateList tc = null;
        // Trimmed length decides validity: "  a  " counts as 1 and is accepted, while text of only
        // spaces or over 140 characters disables sending.
        if (length > 0 && length <= 140) {
            tc = activity.getResources().getColorStateList(android.R.color.white);
            activity.sendButton.setOnClickListener(activity.clickListener);
            activity.sendButton.setTextColor(tc);
            
            tc = activity.getResources().getColorStateList(R.color.video_details_tucao_count);
            activity.countText.setTextColor(tc);
        } else {
            // Removing the click listener, rather than disabling the view, is what stops taps from
            // sending.
            activity.sendButton.setOnClickListener(null);
            tc = activity.getResources().getColorStateList(android.R.color.darker_gray);
            activity.sendButton.setTextColor(tc);
            
            tc = activity.getResources().getColorStateList(R.color.video_details_tucao_count_red);
            activity.countText.setTextColor(tc);
        }
        activity.sendButton.invalidate();
        // The counter shows the untrimmed length, so padding spaces are counted even though
        // validity used the trimmed length.
        activity.countText.setText(String.valueOf(s.length()));
    }
}
