/*
 * Opens MediaFolderActivity for the tapped entry of the activity's items list and passes its
 * folderName under "INTENT_KEY_FOLDER_NAME".
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class FolderItemClickListener2 implements AdapterView.OnItemClickListener {
    final PushScreenActivity activity;

    FolderItemClickListener2(final PushScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The tap is dropped only when resumed5 is false and position falls inside items. For
        // example, with resumed5 false and 3 items, a tap on position 1 returns here.
        if ((!activity.resumed5) && activity.items.size() > position) {
            return;
        }
        MediaFolder item = (MediaFolder) activity.items.get(position);
        Intent i = new Intent(activity, MediaFolderActivity.class);
        i.putExtra("INTENT_KEY_FOLDER_NAME", item.folderName);
        activity.startActivity(i);
    }
}
