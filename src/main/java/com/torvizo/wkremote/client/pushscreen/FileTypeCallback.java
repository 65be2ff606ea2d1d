/*
 * Handles the reply that lists remote file types for a PustFileTyleActivity. It shows the content
 * view, hides the loading view and builds the activity's fileTypes from the reply's "types" array.
 * Only a non-empty list attaches the adapter and item click listener to the grid and is stored as
 * MediaFolderScanner.folderCache.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.torvizo.wkremote.client.api.ApiBase;
import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

final class FileTypeCallback implements ApiBase.ResponseListener {
    final PustFileTyleActivity activity;

    FileTypeCallback(final PustFileTyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onObject(final JSONObject response) {
        // The loading state is cleared before parsing, so it ends even when the reply has no types
        // array.
        activity.rootView.setVisibility(View.VISIBLE);
        activity.loadingView.setVisibility(View.GONE);
        JSONArray array = response.optJSONArray("types");
        if (array == null) {
            return;
        }
        activity.fileTypes = new ArrayList<RemoteFileInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                // An entry that is not an object ends parsing here. fileTypes keeps the entries
                // read so far, but the grid is not wired up.
                return;
            }
            RemoteFileInfo info = new RemoteFileInfo(json);
            activity.fileTypes.add(info);
        }
        if (!activity.fileTypes.isEmpty()) {
            activity.gridView.setAdapter(activity.adapter);
            activity.gridView.setOnItemClickListener(activity.itemClickListener);
            MediaFolderScanner.folderCache = activity.fileTypes;
        }
    }

    @Override
    public final void onArray(final JSONArray response) {
        // mute
    }

    @Override
    public final void onFailure(final Throwable e) {
        // mute
    }

}
