/*
 * Opens the category screen for a tapped entry. It looks up the fragment's category item at the
 * clicked position and packs that item's type, title and statistics code into an intent for
 * AppStoreClassifyItem. It then logs an analytics event with the title and starts the activity
 * from the fragment.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class AppStoreClassifyClickListener implements AdapterView.OnItemClickListener {
    final ClassifyFragment fragment;

    AppStoreClassifyClickListener(ClassifyFragment classifyFragment) {
        this.fragment = classifyFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Context activity;
        // The click position indexes classifyItems directly, so that list must stay in the same
        // order as the rows the adapter shows.
        ClassifyFragment.ClassifyItem classifyItem = (ClassifyFragment.ClassifyItem) this.fragment.classifyItems.get(i);
        Intent intent2 = new Intent(this.fragment.getActivity(), AppStoreClassifyItem.class);
        int i2 = 0;
        try {
            // A type of "12" gives key 12.
            i2 = Integer.parseInt(classifyItem.link);
        } catch (Exception e) {
            // a non-numeric type keeps the key at 0
        }
        intent2.putExtra("app_classify_key", i2);
        intent2.putExtra("app_classify_TITLE", classifyItem.title);
        intent2.putExtra("app_classify_STAT", classifyItem.code);
        activity = this.fragment.getActivity();
        com.umeng.analytics.MobclickAgent.onEvent(activity, "APPSTORE_CLASSIFY", classifyItem.title);
        this.fragment.startActivity(intent2);
    }

}
