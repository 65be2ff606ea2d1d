/*
 * Shows the folder popup of a PushScreenMediaActivity below menuAnchor with no offset. The popup
 * is created through initFolderPopup on the first click and reused on later clicks.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

final class PopupShowListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    PopupShowListener(final PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        if (activity.folderPopup == null) {
            activity.initFolderPopup();
        }
        activity.folderPopup.showAsDropDown(activity.menuAnchor, 0, 0);
    }
}
