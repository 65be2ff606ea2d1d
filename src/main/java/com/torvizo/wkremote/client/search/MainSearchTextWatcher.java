package com.torvizo.wkremote.client.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing on the main search screen: the clear button shows while there is text, an empty box goes
 * back to the history panel, and other text asks for tips once typing pauses. Text set by the
 * screen itself (autoSearching) asks for nothing.
 */
final class MainSearchTextWatcher implements TextWatcher {
    /**
     * Milliseconds. Each change within this time cancels the pending request, so tips are asked
     * for only after a 300 ms pause.
     */
    static final long HINT_DELAY = 300;

    final GlobalSearchMainActivity activity;

    MainSearchTextWatcher(GlobalSearchMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        // This uses the untrimmed length, so spaces alone show the clear button while the box
        // still counts as empty for the panel.
        activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        // Removed first so a request queued for older text never runs.
        activity.handler.removeMessages(GlobalSearchMainActivity.MSG_SEARCH_HINT);
        if (activity.autoSearching) {
            // The flag is cleared after one change, so it covers only the single text change the
            // screen makes itself.
            activity.autoSearching = false;
        } else if (TextUtils.isEmpty(text)) {
            activity.showPanel(GlobalSearchMainActivity.PANEL_HISTORY);
        } else {
            // The message carries the trimmed text that the tips request is for.
            activity.handler.sendMessageDelayed(
                    activity.handler.obtainMessage(GlobalSearchMainActivity.MSG_SEARCH_HINT, text), HINT_DELAY);
        }
    }
}
