package com.torvizo.wkremote.client.appstore;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Updates the search screen's controls on every text change. Any text shows the clear and search
 * buttons and hides the hint, and an empty field reverses all three. It reads the activity's views
 * directly, so they must be set before the text first changes.
 */
final class SearchTextWatcher implements TextWatcher {

    final AppStoreSearchActivity searchActivity;

    SearchTextWatcher(AppStoreSearchActivity searchActivity) {
        this.searchActivity = searchActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            searchActivity.clearButton.setVisibility(View.VISIBLE);
            searchActivity.searchButton.setVisibility(View.VISIBLE);
            searchActivity.hintView.setVisibility(View.GONE);
        } else {
            searchActivity.clearButton.setVisibility(View.GONE);
            searchActivity.searchButton.setVisibility(View.GONE);
            searchActivity.hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
