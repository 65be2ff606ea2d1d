// Stand-in for the Umeng SDK (update), not the SDK.
package com.umeng.update;

public interface DownloadProgressListener {
    void onProgress(int percent);

    void onDownloadEnd(String filePath);
}
