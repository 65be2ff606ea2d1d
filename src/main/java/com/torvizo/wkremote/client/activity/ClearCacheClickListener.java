/*
 * Clears the typed-text history when the last row of the history list is tapped.
 */
package com.torvizo.wkremote.client.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class ClearCacheClickListener implements View.OnClickListener {
    final CacheAdapter adapter;

    ClearCacheClickListener(CacheAdapter cacheAdapter) {
        this.adapter = cacheAdapter;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences pref = adapter.activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // Removing the key first makes the reload below read an empty value, which empties the
        // history list and refreshes its adapter.
        pref.edit().remove("inputcache").apply();
        adapter.activity.loadInputCache();
    }
}
