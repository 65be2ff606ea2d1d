/*
 * Decodes four big-endian ints from a byte array, in the order magic, version, available, total.
 * parse returns null when data is null or shorter than 16 bytes, because the resulting exception
 * is caught and the result is replaced with null.
 */
package com.torvizo.diag;

import java.nio.ByteBuffer;

public final class StorageInfo {

    private static int initialVersion = 1;

    private int magic;

    public int total;

    public int available;

    public int version;

    private StorageInfo() {
    }

    public static StorageInfo parse(byte[] data) {
        StorageInfo storageInfo = new StorageInfo();

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        try {
            storageInfo.magic = byteBuffer.getInt();
            storageInfo.version = byteBuffer.getInt();
            storageInfo.available = byteBuffer.getInt();
            storageInfo.total = byteBuffer.getInt();
        } catch (Exception e) {
            storageInfo = null;
        }

        return storageInfo;
    }

    @Override
    public final String toString() {
        return "version:" + version + ",available:" + available + ",total:" + total;
    }

}
