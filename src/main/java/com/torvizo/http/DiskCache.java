/*
 * Stores response bodies as files in one directory and keeps an in-memory set of keys that marks
 * which entries count as cached. write indexes a key and writes its file, and read returns bytes
 * only for indexed keys. readFile and exists2 look at the file system directly, markIndexed adds
 * keys whose files already exist, and clear empties only the index while leaving the files on
 * disk.
 */
package com.torvizo.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import org.apache.http.util.ByteArrayBuffer;

public final class DiskCache {

    private final File directory;

    private HashSet<String> keys = new HashSet<String>();

    public DiskCache(File cacheDir) {
        this.directory = cacheDir;
    }

    public final synchronized void clear() {
        keys.clear();
    }

    public final synchronized boolean isIndexed(String key) {
        return keys.contains(key);
    }

    public final synchronized boolean exists2(String key) {
        // Checks only the file and not the index, so it can be true for a key that read would
        // reject.
        return ensureDirectory() && new File(directory, fileName(key)).exists();
    }

    public final synchronized byte[] read(String key) {
        if (keys.contains(key)) {
            return readFile(key);
        }

        return null;
    }

    public final synchronized byte[] readFile(String key) {
        if (!ensureDirectory()) {
            return null;
        }

        File src = new File(directory, fileName(key));
        if (src.exists()) {
            long length = src.length();
            // Files of 1048576 bytes or more give null. If the thread is interrupted, the loop
            // stops early and the bytes read so far are returned.
            if (length < 1024 * 1024) {
                try {
                    ByteArrayBuffer buffer = new ByteArrayBuffer((int) length);
                    FileInputStream in = new FileInputStream(src);
                    try {
                        byte[] tmp = new byte[4096];
                        int l;
                        while ((l = in.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
                            buffer.append(tmp, 0, l);
                        }
                    } finally {
                        AsyncHttpClient.silentCloseInputStream(in);
                    }
                    return buffer.toByteArray();
                } catch (OutOfMemoryError e) {
                    // Errors here are swallowed and fall through to return null.
                    System.gc();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    // Error while reading from file
                    e.printStackTrace();
                }
            }
        } else {
            // A missing file drops the key from the index, so later isIndexed calls report a miss.
            HttpLog.warn("wtf? no cache file found, but cache index exists: %s", key);
            keys.remove(key);
        }

        return null;
    }

    public final synchronized void write(String key, byte[] data) {
        if (ensureDirectory() && !TextUtils.isEmpty(key)) {
            // The key is indexed before writing; if the file cannot be opened, a later read finds
            // it missing and removes the entry, and a failed write drops the entry and the file.
            keys.add(key);
            File des = new File(directory, fileName(key));
            try {
                FileOutputStream out = new FileOutputStream(des);
                try {
                    out.write(data);
                } finally {
                    AsyncHttpClient.silentCloseOutputStream(out);
                }
            } catch (OutOfMemoryError e) {
                System.gc();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Error while storing cache
                e.printStackTrace();
                keys.remove(key);
                des.delete();
            }
        }
    }

    // file name is built from the hash codes of both halves of the key
    private static String fileName(String url) {
        // A null key throws here. For "abcd", middle is 2, so the name is the hash of "ab", 3105,
        // followed by the hash of "cd", 3169, giving "31053169".
        int length = url.length();
        int middle = length / 2;
        String front = url.substring(0, middle);
        String back = url.substring(middle);
        return String.valueOf(front.hashCode()) + String.valueOf(back.hashCode());
    }

    private boolean ensureDirectory() {
        // A null directory counts as ready; otherwise the directory must exist or be creatable.
        return directory == null || directory.exists() || directory.mkdirs();
    }

    public final synchronized void markIndexed(String key) {
        // Indexes a key only when it is non-empty, not already present and its file exists, so
        // files already on disk can then be served by read.
        if (!TextUtils.isEmpty(key) && !keys.contains(key) && ensureDirectory() && new File(directory, fileName(key)).exists()) {
            keys.add(key);
        }
    }
}
