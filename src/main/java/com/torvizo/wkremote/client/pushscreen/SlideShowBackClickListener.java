/*
 * Click handler for SlideShowActivity that treats any click as a back press, calling onBackPressed
 * without checking the view id.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

final class SlideShowBackClickListener implements View.OnClickListener {
    final SlideShowActivity activity;

    SlideShowBackClickListener(final SlideShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.onBackPressed();
    }
}
