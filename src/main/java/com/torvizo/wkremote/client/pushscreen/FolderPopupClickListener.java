/*
 * Opens the folder menu as a dropdown under the menu anchor, building the popup window on the
 * first click and reusing it on later clicks.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

final class FolderPopupClickListener implements View.OnClickListener {
    final MediaFolderActivity activity;

    FolderPopupClickListener(MediaFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.popupWindow == null) {
            MediaFolderActivity.createPopupWindow(activity);
        }
        activity.popupWindow.showAsDropDown(activity.menuAnchor, 0, 0);
    }
}
