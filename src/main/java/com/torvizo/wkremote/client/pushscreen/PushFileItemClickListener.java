/*
 * Opens the file preview screen for the tapped local file, passing its absolute path and file
 * type. Taps before the adapter exists are ignored.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.pushscreen.files.LocalFile;

final class PushFileItemClickListener implements AdapterView.OnItemClickListener {
    final PushFileSubActivity activity;

    PushFileItemClickListener(PushFileSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.mAdapter == null) {
            return;
        }
        // Adapter items are cast to LocalFile, so the list must hold only that type.
        final LocalFile item = (LocalFile) activity.mAdapter.getItem(position);
        Intent intent = new Intent(activity, PushFileShowActivity.class);
        intent.putExtra("INTENT_KEY_FILEPATH", item.file.getAbsolutePath());
        intent.putExtra("INTENT_KEY_FILETYPE", item.fileType);
        activity.startActivity(intent);
    }
}
