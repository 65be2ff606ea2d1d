/*
 * Holds one file-type entry parsed from a JSON object: type, package id and name, download URL,
 * and the comma-separated suffix and path strings split into lists. The no-argument constructor
 * leaves every field null.
 */
package com.torvizo.wkremote.client.pushscreen.files;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoteFileInfo {
    public String fileType;
    public String packageId;
    public String packageName;
    public String downloadUrl;
    public List<String> suffixes;
    public List<String> filePaths;

    public RemoteFileInfo() {
    }

    public RemoteFileInfo(JSONObject object) {
        this.fileType = object.optString("filetype");
        this.packageId = object.optString("package");
        this.packageName = object.optString("packagename");
        this.downloadUrl = object.optString("download");
        // optString returns an empty string for a missing key, and splitting an empty string
        // yields one empty element, so the list becomes [""] rather than empty. Trailing empty
        // pieces are dropped, so "mp4,avi," gives [mp4, avi].
        String s = object.optString("suffix");
        String[] suff = s.split("[,]");
        suffixes = new ArrayList<String>();
        for (int i = 0; i < suff.length; i++) {
            suffixes.add(suff[i]);
        }
        String path = object.optString("filepath");
        String[] p = path.split("[,]");
        filePaths = new ArrayList<String>();
        for (int i = 0; i < p.length; i++) {
            filePaths.add(p[i]);
        }
    }
}
