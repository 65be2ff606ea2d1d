package com.torvizo.wkremote.client.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Typing on the sub search screen: the clear button shows while there is text, an empty box shows
 * the results again, and other text asks for tips once typing pauses. Text set by the screen itself
 * (fromHint) asks for nothing.
 */
final class SubSearchTextWatcher implements TextWatcher {
    final GlobalSearchSubActivity activity;

    SubSearchTextWatcher(GlobalSearchSubActivity activity) {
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
        // still counts as empty.
        activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        // Removed first so a request queued for older text never runs.
        activity.handler.removeMessages(GlobalSearchSubActivity.MSG_SEARCH_HINT);
        if (activity.fromHint) {
            // The flag is cleared after one change, so it covers only the text the screen sets
            // from a hint.
            activity.fromHint = false;
        } else if (TextUtils.isEmpty(text)) {
            // The sub screen opens with results, so an empty box goes back to them and not to
            // history.
            activity.showPanel(GlobalSearchSubActivity.PANEL_SEARCH);
        } else {
            // Same pause as the main screen, so both ask for tips at the same pace.
            activity.handler.sendMessageDelayed(activity.handler.obtainMessage(
                    GlobalSearchSubActivity.MSG_SEARCH_HINT, text), MainSearchTextWatcher.HINT_DELAY);
        }
    }
}
