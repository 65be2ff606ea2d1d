/*
 * Queries the platform media store for images and videos on the internal and external volumes. It
 * groups them into folders by bucket name, newest items first, and broadcasts the folders as a
 * LoadResult on the app event bus. The singleton keeps the last non-empty result in memory, so
 * load can post it at once and skip the query when the caller accepts cached data. A loading flag,
 * set in onPreExecute and cleared in onPostExecute, stops a second LoadTask from starting while
 * one runs. It also renders and stores video cover images with a centered play icon.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLoader {

    public static final class LoadResult {
        /**
         * True when the folders were posted from memory, false when they were freshly queried.
         */
        public boolean fromCache;
        public List<MediaFolder> folders;

        public LoadResult(boolean fromCache, List<MediaFolder> folders) {
            this.fromCache = fromCache;
            this.folders = folders;
        }
    }

    private static MediaLoader instance;

    /**
     * Double-checked lazy creation: the synchronized block stops two threads that both saw null
     * from each creating an instance.
     */
    public static MediaLoader getInstance() {
        if (instance == null) {
            synchronized (MediaLoader.class) {
                if (instance == null) {
                    instance = new MediaLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Decoded on first use and then shared by every cover render.
     */
    private static Bitmap playIcon;

    /**
     * Held weakly so the loader does not keep an activity alive. Each load call replaces it, and
     * postResult and LoadTask skip their work once it has been cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * Last non-empty grouping; stays null until a query returns at least one folder.
     */
    private List<MediaFolder> folders;

    private boolean loading;

    private final static String thumbnailDir = Environment.getExternalStorageDirectory() + "/Download/VideoThumbnail";

    public final void load(Context context, boolean fromCache) {
        if (context == null || this.loading) {
            return;
        }

        // 初始化
        contextRef = new WeakReference<Context>(context);

        // Cached folders are posted whenever they exist, even when fromCache is false. In that
        // case a fresh query still runs and posts a second result with fromCache false. With no
        // cached folders, a query always starts.
        if (postResult(true) && fromCache) {
            return;
        }
        (new LoadTask()).execute(new Void[0]);
    }

    /**
     * Posts only while the context is alive and folders have been loaded; the return value tells
     * load whether anything was delivered.
     */
    private boolean postResult(boolean fromCache) {
        boolean result = false;
        Context context = contextRef.get();
        if (context != null && folders != null) {
            EventBus.getDefault().post(new LoadResult(fromCache, folders));
            result = true;
        }
        return result;
    }

    /**
     * 查询图片, 排除视频封面目录
     */
    private static List<MediaFolder.MediaItem> queryImages(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        String[] projection = {"_display_name", "_data", "date_added", "mime_type", "_id", "bucket_display_name"};
        String[] thumbProjection = {"_data", "image_id"};
        ContentResolver resolver = context.getContentResolver();
        // Excludes the bucket named VideoThumbnail, the directory name getVideoThumbnail writes
        // covers into, so generated covers are not listed as photos. Rows come newest first.
        Cursor cursor = resolver.query(uri, projection, "bucket_display_name <> ? and mime_type like ? ",
                new String[]{"VideoThumbnail", "%image%"}, "date_added DESC");
        if (cursor == null) {
            return null;
        }
        List<MediaFolder.MediaItem> result = new ArrayList<MediaFolder.MediaItem>();
        if (cursor.moveToFirst()) {
            do {
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                MediaFolder.MediaItem item = new MediaFolder.MediaItem();
                item.displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                item.dateAdded = cursor.getInt(cursor.getColumnIndexOrThrow("date_added"));
                item.mimeType = mimeType;
                item.bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                // For each image, a second query looks up its thumbnail row by image id, and the
                // path of the first match is used.
                String[] idArgs = {String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")))};
                Cursor thumbCursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbProjection,
                        "image_id=?", idArgs, null);
                if (thumbCursor != null && thumbCursor.moveToFirst()) {
                    item.thumbnailPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow("_data"));
                }
                // 没有缩略图时使用原图
                if (TextUtils.isEmpty(item.thumbnailPath) || !new File(item.thumbnailPath).exists()) {
                    item.thumbnailPath = item.filePath;
                }
                if (thumbCursor != null) {
                    thumbCursor.close();
                }
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * 查询视频
     */
    private static List<MediaFolder.MediaItem> queryVideos(Context context, Uri uri) {
        if (context == null) {
            return null;
        }
        String[] projection = {"_display_name", "_data", "date_added", "mime_type", "_id", "bucket_display_name"};
        Cursor cursor = context.getContentResolver()
                .query(uri, projection, "mime_type like ? ", new String[]{"%video%"}, "date_added DESC");
        if (cursor == null) {
            return null;
        }
        List<MediaFolder.MediaItem> result = new ArrayList<MediaFolder.MediaItem>();
        if (cursor.moveToFirst()) {
            do {
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                MediaFolder.MediaItem item = new MediaFolder.MediaItem();
                item.displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                item.dateAdded = cursor.getInt(cursor.getColumnIndexOrThrow("date_added"));
                item.mimeType = mimeType;
                item.bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                result.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when both inputs are null or empty. Folders are created in the order their
     * bucket name first appears, so items in buckets A, B, A give [A, B] with two items in A.
     */
    private List<MediaFolder> groupByFolder(List<MediaFolder.MediaItem> images, List<MediaFolder.MediaItem> videos) {
        List<MediaFolder.MediaItem> raw = new ArrayList<MediaFolder.MediaItem>();
        if (images != null) {
            raw.addAll(images);
        }
        if (videos != null) {
            raw.addAll(videos);
        }

        if (raw.size() == 0) {
            // 没图?
            return null;
        }

        List<MediaFolder> result = new ArrayList<MediaFolder>();
        boolean valid = false;
        // The first pass only collects distinct bucket names. The second pass attaches each item
        // to the one folder with its name.
        for (MediaFolder.MediaItem rawItem : raw) {
            // 检查result是否为空
            if (result.size() == 0) {
                valid = true;
            } else {
                valid = true;
                // 检测是否有重复
                for (MediaFolder folder : result) {
                    if (folder.folderName.equals(rawItem.bucketName)) {
                        valid = false;
                        break;
                    }
                }
            }
            if (valid) {
                result.add(new MediaFolder(rawItem.bucketName));
            }
        }

        for (MediaFolder.MediaItem rawItem : raw) {
            for (MediaFolder folder : result) {
                if (folder.folderName.equals(rawItem.bucketName)) {
                    folder.items.add(rawItem);
                    break;
                }
            }
        }
        // 根据时间进行排序
        Comparator<MediaFolder.MediaItem> comparator = new DateComparator();
        // Sorting ascending by dateAdded and then reversing leaves each folder newest first. Items
        // with equal dates end up in the reverse of their grouped order. A sort exception is
        // swallowed, so one folder cannot abort the load.
        for (MediaFolder folder : result) {
            try {
                Collections.sort(folder.items, comparator);
                Collections.reverse(folder.items);
            } catch (Exception ignore) {
            }
        }
        return result;
    }

    /**
     * 为视频获取封面图
     */

    public static File getVideoThumbnail(final Context context, String videoPath) {
        // Returns null for an empty path or a null context.
        if (TextUtils.isEmpty(videoPath) || context == null) {
            return null;
        }

        String filename = "";
        if (!TextUtils.isEmpty(videoPath)) {
            String[] parts = videoPath.split("/");
            if (parts.length == 0) {
                filename = "";
            } else {
                // The cover name is the last path segment up to its first dot, plus ".jpg". For
                // example, "/sdcard/DCIM/clip.v1.mp4" maps to "clip.jpg". Videos sharing that stem
                // share one cover file.
                filename = parts[parts.length - 1].split("[.]")[0] + ".jpg";
            }
        }

        File file = new File(thumbnailDir + "/" + filename);
        // An existing cover file is returned as is, without being regenerated.
        if (!file.exists()) {
            if (playIcon == null) {
                playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.forscreen_player_icon);
            }
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumb == null) {
                return null;
            }
            // 绘制播放按钮
            Canvas canvas = new Canvas(thumb);
            // Centers the icon: a 512-pixel-wide frame and a 64-pixel icon give x = 256 - 32 =
            // 224, and the same is done vertically.
            canvas.drawBitmap(playIcon, thumb.getWidth() / 2 - playIcon.getWidth() / 2, thumb.getHeight() / 2 - playIcon.getHeight() / 2, null);
            File dir = new File(thumbnailDir);
            if (!dir.exists()) {
                // mkdir creates only the last path level, so Download must already exist for the
                // directory to be made.
                dir.mkdir();
            }
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // Writes JPEG at quality 80; if opening or writing the file fails, null is
                // returned instead of the file.
                thumb.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return file;
    }

    /**
     * Orders items oldest first by dateAdded; equal dates compare as 0.
     */
    private final class DateComparator implements Comparator {
        private DateComparator() {
        }

        @Override
        public final int compare(Object o1, Object o2) {
            MediaFolder.MediaItem item1 = (MediaFolder.MediaItem) o1;
            MediaFolder.MediaItem item2 = (MediaFolder.MediaItem) o2;
            return item1.dateAdded == item2.dateAdded ? 0 : (item1.dateAdded > item2.dateAdded ? 1 : -1);
        }
    }

    private final class LoadTask extends AsyncTask {
        private LoadTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs on a worker thread. It returns null once the context has been released, and
            // onPostExecute treats that as no result.
            final Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            List<MediaFolder.MediaItem> internalImages = queryImages(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            List<MediaFolder.MediaItem> externalImages = queryImages(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // External items are appended to the internal list only when both queries returned a
            // list; groupByFolder accepts null for either argument.
            if (internalImages != null && externalImages != null) {
                internalImages.addAll(externalImages);
            }
            List<MediaFolder.MediaItem> internalVideos = queryVideos(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            List<MediaFolder.MediaItem> externalVideos = queryVideos(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            if (internalVideos != null && externalVideos != null) {
                internalVideos.addAll(externalVideos);
            }

            List<MediaFolder> result = groupByFolder(internalImages, internalVideos);
            return result;
        }

        @Override
        protected final void onPostExecute(Object folders) {
            final List<MediaFolder> temp = (List<MediaFolder>) folders;
            super.onPostExecute(temp);
            // loading is cleared before the checks, so an empty or failed query does not block
            // later loads.
            loading = false;
            Context context = contextRef.get();
            // A null or empty result leaves the previous folders in place and posts nothing.
            if (context != null && temp != null && temp.size() > 0) {
                MediaLoader.this.folders = temp;
                postResult(false);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            loading = true;
        }

    }
}
