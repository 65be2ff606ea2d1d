package com.torvizo.wkremote.client.mingpai;

import android.content.Context;
import android.view.View;

import com.torvizo.wkremote.client.MainActivity2;

/**
 * Tap on the dog-tag card: opens the launcher tab, which lists the TV's apps.
 */
final class DogtagClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        // Outside MainActivity2 the tap does nothing.
        if (context instanceof MainActivity2) {
            ((MainActivity2) context).selectLauncherTab();
        }
    }
}
