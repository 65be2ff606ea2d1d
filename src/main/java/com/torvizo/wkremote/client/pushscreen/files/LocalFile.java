/*
 * Describes a file found on the device: the constructor takes the name, absolute path and
 * extension from the given File, which must be non-null, and stores the caller's type in the
 * inherited fileType.
 */
package com.torvizo.wkremote.client.pushscreen.files;

import java.io.File;

import com.torvizo.wkremote.client.pushscreen.MediaFolderScanner;

public final class LocalFile extends RemoteFileInfo {

    public File file;
    public String fileName;
    public String filePath;
    public String extension;

    public LocalFile() {
    }

    public LocalFile(File file, String fileType) {
        this.file = file;
        this.fileName = file.getName();
        this.filePath = file.getAbsolutePath();
        this.extension = MediaFolderScanner.getExtension(fileName);
        this.fileType = fileType;
    }

}
