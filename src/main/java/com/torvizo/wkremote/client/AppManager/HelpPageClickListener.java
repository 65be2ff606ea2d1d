/*
 * Opens the app-launcher help page in the in-app web view when clicked, with the app's version
 * code filled into the page URL.
 */
package com.torvizo.wkremote.client.AppManager;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.tucao.WuKongWebView;

final class HelpPageClickListener implements View.OnClickListener {
    final AppLauncherFragment fragment;

    HelpPageClickListener(AppLauncherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), WuKongWebView.class);
        // If the fragment is not attached to its activity, the click does nothing. Building the
        // URL and starting the activity both need an attached fragment.
        if (fragment.isAdded()) {
            // The "%s" placeholder takes the app's version code.
            intent.putExtra("website", com.torvizo.wkremote.client.Util.UrlHelper.formatWithVersionCode(fragment.getActivity(), "http://static.remote-help.example/installhelp/helppage/index.html?os=android&v=%s&page=applauncher"));
            fragment.startActivity(intent);
        }
    }
}
