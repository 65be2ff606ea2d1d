package com.torvizo.wkremote.client.appstore;

import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.AppUpdateSettings;

import org.apache.http.Header;

/**
 * Handles the HTTP reply to an uninstall sent from AppUninstallActivity. On success it flags the
 * shared app list as changed, turns AppUpdateSettings off and shows a success toast.
 */
final class UninstallResponseHandler extends TextHttpResponseHandler {

    final AppUninstallActivity activity;

    UninstallResponseHandler(AppUninstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        // The flag marks the app list as changed on success, and the list is loaded again.
        AppUpdateSettings.getInstance().appListChanged = true;
        AppUpdateSettings.getInstance().setEnabled(false);
        // The toast uses the activity as its context, so it is shown over that screen.
        Toast.makeText(activity, R.string.uninstall_preloaded_succeed, Toast.LENGTH_SHORT).show();
    }
}
