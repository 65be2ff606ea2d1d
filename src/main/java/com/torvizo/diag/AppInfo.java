/*
 * Decodes an app description from a big-endian byte array. parse reads three strings through
 * readString, each as an int length followed by that many UTF-8 bytes, then a trailing int version
 * code, filling the public fields in that order. toString renders the decoded fields as labelled
 * lines.
 */
package com.torvizo.diag;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class AppInfo {

    public int appNameLength;

    public String appName = "";

    public int packageNameLength;

    public String packageName = "";

    public int versionNameLength;

    public String versionName = "";

    public int versionCode = 0;

    /**
     * Reads three length-prefixed UTF-8 strings (app name, package, version name) and the version
     * code, like DeviceInfoHolder. Null data gives null; truncated data throws
     * BufferUnderflowException.
     */
    public static AppInfo parse(byte[] data) {
        if (data == null) {
            return null;
        }
        AppInfo info = new AppInfo();
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        info.appNameLength = byteBuffer.getInt();
        info.appName = readString(byteBuffer, info.appNameLength);
        info.packageNameLength = byteBuffer.getInt();
        info.packageName = readString(byteBuffer, info.packageNameLength);
        info.versionNameLength = byteBuffer.getInt();
        info.versionName = readString(byteBuffer, info.versionNameLength);
        info.versionCode = byteBuffer.getInt();
        return info;
    }

    /**
     * Only lengths from 1 to 254 read bytes; any other length, including 0 or a negative value,
     * returns the empty string and leaves the buffer position unchanged. For example, length 5
     * followed by the bytes of "hello" returns "hello" and advances the buffer by 5.
     */
    private static String readString(ByteBuffer byteBuffer, int length) {
        if (length < 255 && length > 0) {
            byte[] buffer = new byte[length];
            byteBuffer.get(buffer);
            return new String(buffer, Charset.forName("UTF-8"));
        }
        return "";
    }

    @Override
    public final String toString() {
        return "app info : \n"
                + "appName: "
                + appName
                + "\n"
                + "PackageName: "
                + packageName
                + "\n"
                + "VersionName: "
                + versionName
                + "\n"
                + "VersionCode: "
                + versionCode
                + "\n";
    }
}
