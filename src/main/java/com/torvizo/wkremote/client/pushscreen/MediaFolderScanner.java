/*
 * Walks storage recursively for files whose extension is in a configured list, skipping excluded
 * directory paths. It reports results to a listener from the UI-thread callbacks of a background
 * ScanTask. The task can first publish an early batch as a progress update with code 274, then
 * delivers the full recursive result with code 273. A static cache of remote file entries can be
 * searched by type.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.os.AsyncTask;

import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaFolderScanner {

    ScanListener listener;
    List<String> excludedDirs;
    List<String> extensions;
    static List<RemoteFileInfo> folderCache;

    /**
     * Returns the first cached entry whose fileType equals the given type, or null when the cache
     * is unset, empty or has no match.
     */
    public static RemoteFileInfo findFolder(String type) {
        if (folderCache == null || folderCache.isEmpty()) {
            return null;
        }
        int count = folderCache.size();
        for (int i = 0; i < count; i++) {
            RemoteFileInfo info = folderCache.get(i);
            if (info.fileType.equals(type)) {
                return info;
            }
        }
        return null;

    }

    /**
     * A missing or unreadable path yields an empty list. A readable file is kept when its
     * extension matches. A readable directory that is not excluded is expanded child by child, and
     * a null listFiles result ends the loop.
     */
    private List<File> scanFiles(File dir) {
        List<File> result = new ArrayList<File>();
        if (!dir.exists()) {
            return result;
        }
        if (!dir.canRead()) {
            return result;
        }
        if (dir.isFile()) {
            String extension = getExtension(dir.getName());
            if (extensions.contains(extension)) {
                result.add(dir);
            }
        }

        if (dir.isDirectory() && !excludedDirs.contains(dir.getAbsolutePath())) {
            File[] fileS = dir.listFiles();
            for (int i = 0; fileS != null && i < fileS.length; i++) {
                result.addAll(scanFiles(fileS[i]));
            }
        }
        return result;
    }

    final class ScanTask extends AsyncTask {

        ScanTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            List<File>[] temp = (List<File>[]) params;
            // The first argument list only acts as a flag. When it is non-empty, excluded paths
            // that are readable directories with a matching extension are published first as an
            // early batch.
            if (!temp[0].isEmpty()) {
                List<File> firstLoad = new ArrayList<File>();
                for (int i = 0; i < excludedDirs.size(); i++) {
                    File file = new File(excludedDirs.get(i));
                    if (file.exists() && file.canRead() && file.isDirectory()) {
                        String mimeType = MediaFolderScanner.getExtension(file.getName());
                        if (extensions.contains(mimeType)) {
                            firstLoad.add(file);
                        }
                    }
                }
                publishProgress(new List[]{firstLoad});
            }

            List<File> result = new ArrayList<File>();
            // The full scan always starts at /sdcard, whatever arguments were passed.
            File dir = new File("/sdcard");
            result.addAll(scanFiles(dir));
            return result;
        }

        @Override
        protected final void onPostExecute(Object files) {
            List<File> result = (List<File>) files;
            if (listener != null) {
                listener.onScanResult(273, result);
            }
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            List<File>[] dirs = (List<File>[]) values;
            if (listener != null) {
                listener.onScanResult(274, dirs[0]);
            }
        }
    }

    public static String getExtension(String filename) {
        // Takes the text after the last dot, so "clip.mp4" gives "mp4". With no dot, lastIndexOf
        // is -1, so "README" comes back whole.
        return filename.substring(filename.lastIndexOf(".") + 1, filename.length());
    }

    public interface ScanListener {
        void onScanResult(int type, List<File> dirs);
    }
}
