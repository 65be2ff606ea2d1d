/*
 * Holds a named group of media items. Both constructors start with an empty mutable list, so
 * callers can add items straight away. The no-argument form leaves the name null.
 */
package com.torvizo.wkremote.client.pushscreen;

import java.util.ArrayList;
import java.util.List;

public final class MediaFolder {
    public String folderName;
    public List<MediaItem> items;

    public MediaFolder(String folderName) {
        this.folderName = folderName;
        this.items = new ArrayList<MediaItem>();
    }

    public  MediaFolder() {
        this.items = new ArrayList<MediaItem>();
    }

    public static final class MediaItem {

        public int dateAdded;
        public String displayName;
        public String filePath;
        public String mimeType;
        public String thumbnailPath;
        public String bucketName;
    }
}
