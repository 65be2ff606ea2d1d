/*
 * Loads a native library when the class is initialized. libraryLoaded is false if that load
 * failed, so check it before calling _encryptStr.
 */
package com.torvizo.wkremote.client.Util;

import android.util.Base64;

public class StatisticsTextEncrypt {
    public static boolean libraryLoaded = true;
    static {
        try {
            System.loadLibrary("WkIdentify");
        }catch (UnsatisfiedLinkError e) {
            libraryLoaded = false;
        }
    }

    public static String encodeUrlSafe(String content) {
        byte[] decode = Base64.encode(content.getBytes(), Base64.DEFAULT);
        // Line breaks from Base64 DEFAULT are removed and "/" becomes "__", while "+" and "="
        // stay.
        return new String(decode).replaceAll("\n", "").replaceAll("/", "__");
    }
    public native byte[] _encryptStr(byte[] src);
}
