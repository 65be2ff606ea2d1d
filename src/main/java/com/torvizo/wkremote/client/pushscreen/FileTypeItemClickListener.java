/*
 * Opens PushFileSubActivity for the tapped file type and passes that type's fileType string under
 * the extra key "KET_FILE_TYPE".
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

final class FileTypeItemClickListener implements AdapterView.OnItemClickListener {
    final PustFileTyleActivity activity;

    FileTypeItemClickListener(final PustFileTyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // If no adapter is set, no rows have been set up, so the tap is ignored.
        if (activity.adapter == null) {
            return;
        }
        // The item comes from the adapter, which reads the activity's current fileTypes list.
        RemoteFileInfo type = (RemoteFileInfo) activity.adapter.getItem(position);
        Intent i = new Intent(activity, PushFileSubActivity.class);
        i.putExtra("KET_FILE_TYPE", type.fileType);
        activity.startActivity(i);
    }
}
