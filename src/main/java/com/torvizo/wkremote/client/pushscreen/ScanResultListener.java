/*
 * Feeds scan batches into the file list: each file is wrapped with the activity's current type
 * name and appended to the adapter. An empty batch shows the empty state only for code 273, the
 * final scan result. An empty early batch (code 274) leaves the screen unchanged.
 */
package com.torvizo.wkremote.client.pushscreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.torvizo.wkremote.client.pushscreen.files.LocalFile;

final class ScanResultListener implements MediaFolderScanner.ScanListener {
    final PushFileSubActivity activity;

    ScanResultListener(PushFileSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScanResult(int type, List<File> dirs) {
        List<LocalFile> result = new ArrayList<LocalFile>();
        for (int i = 0; dirs.size() > i; i++) {
            result.add(new LocalFile(dirs.get(i), activity.mFileTypeName));
        }
        if (!result.isEmpty()) {
            activity.mAdapter.addAll(result);
            activity.showState(PushFileSubActivity.PageState.STATE_CONTENT);
        } else if (type == 273) {
            activity.showState(PushFileSubActivity.PageState.STATE_EMPTY);
        }
    }
}
