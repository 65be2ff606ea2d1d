/*
 * Click handler for the title bar of a PushScreenMediaActivity that acts only on the back view.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

import com.torvizo.wkremote.client.R;

final class BackClickListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    BackClickListener(final PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // A click on the back view calls the activity's onBackPressed; clicks from any other view
        // id are ignored.
        switch (v.getId()) {
            case R.id.pushscreen_title_back:
                activity.onBackPressed();
                break;
        }
    }
}
