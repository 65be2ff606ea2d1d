/*
 * When a channel is tapped, hides the check on every visible row and shows it on the tapped row.
 * It then stores the index as activity.position, saves it through the activity and closes the
 * activity.
 */
package com.torvizo.wkremote.client.widget;

import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.R;

final class ListPreferenceItemClickListener implements AdapterView.OnItemClickListener {
    final ListPreferenceActivity activity;

    ListPreferenceItemClickListener(ListPreferenceActivity listPreferenceActivity) {
        this.activity = listPreferenceActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // getChildCount covers only the rows currently laid out. Rows scrolled off screen get
        // their check state from the adapter's position check when they are rebound.
        for (int i2 = 0; i2 < adapterView.getChildCount(); i2++) {
            adapterView.getChildAt(i2).findViewById(R.id.setting_listview_check).setVisibility(View.GONE);
        }
        view.findViewById(R.id.setting_listview_check).setVisibility(View.VISIBLE);
        this.activity.position = i;
        ListPreferenceActivity.saveCheckedChannel(this.activity);
        this.activity.finish();
    }
}
