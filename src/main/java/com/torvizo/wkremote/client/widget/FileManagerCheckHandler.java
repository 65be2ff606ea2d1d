/*
 * Turns the device's reply to the file-manager request into a toast. A body equal to "success"
 * gives the opening message and any other non-empty body gives the install message. An empty body,
 * a detached fragment or a failed request shows nothing.
 */
package com.torvizo.wkremote.client.widget;

import com.torvizo.wkremote.client.R;

import org.apache.http.Header;

final class FileManagerCheckHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    final DrawerMenuFragment fragment;

    FileManagerCheckHandler(DrawerMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (responseBody.length > 0 && fragment.getActivity() != null) {
            // Decoded with the platform default charset before the exact comparison with
            // "success".
            String result = new String(responseBody);
            if ("success".equals(result)) {
                fragment.showToast(fragment.getString(R.string.txt_open_file_manager_on_tv));
            } else {
                fragment.showToast(fragment.getString(R.string.txt_install_file_manager_on_tv));
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

    }
}
