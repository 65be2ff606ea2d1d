package com.torvizo.wkremote.client.appstore;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Makes the keyboard's search action perform a click on the activity's search button, so both
 * routes run the same click handler.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    final AppStoreSearchActivity searchActivity;

    SearchEditorActionListener(AppStoreSearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                searchActivity.searchButton.performClick();
                break;
            default:
                break;
        }
        // Returning false reports the action as not consumed, even after the click has run.
        return false;
    }
}
