/*
 * Decodes a device description from a big-endian byte array into DeviceInfo, whose parse reads
 * four int-length-prefixed UTF-8 strings in the fixed order device name, model, product, host.
 * Unlike the app decoder, parse swallows any exception, so null or truncated data still yields an
 * object. That object keeps the fields read before the failure and leaves the rest as empty
 * strings.
 */
package com.torvizo.diag;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class DeviceInfoHolder {

    public static final class DeviceInfo {

        private int deviceNameLength;

        public String deviceName = "";

        private int modelLength;

        public String model = "";

        private int productLength;

        public String product = "";

        private int hostLength;

        public String host = "";

        public static DeviceInfo parse(byte[] data) {
            DeviceInfo info = new DeviceInfo();

            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                info.deviceNameLength = byteBuffer.getInt();
                // A length outside 1 to 254 leaves the field empty and reads no bytes, so the next
                // length prefix is taken from the following four bytes.
                if (info.deviceNameLength < 255 && info.deviceNameLength > 0) {
                    byte[] buffer = new byte[info.deviceNameLength];
                    byteBuffer.get(buffer);
                    info.deviceName = new String(buffer, Charset.forName("UTF-8"));
                }

                info.modelLength = byteBuffer.getInt();
                if (info.modelLength < 255 && info.modelLength > 0) {
                    byte[] buffer = new byte[info.modelLength];
                    byteBuffer.get(buffer);
                    info.model = new String(buffer, Charset.forName("UTF-8"));
                }

                info.productLength = byteBuffer.getInt();
                if (info.productLength < 255 && info.productLength > 0) {
                    byte[] buffer = new byte[info.productLength];
                    byteBuffer.get(buffer);
                    info.product = new String(buffer, Charset.forName("UTF-8"));
                }

                info.hostLength = byteBuffer.getInt();
                if (info.hostLength < 255 && info.hostLength > 0) {
                    byte[] buffer = new byte[info.hostLength];
                    byteBuffer.get(buffer);
                    info.host = new String(buffer, Charset.forName("UTF-8"));
                }
            } catch (Exception ignored) {
            }

            // Partial results reach this line too: if the data holds only a complete device name,
            // the model read throws, the exception is caught, and model, product and host stay
            // empty strings.
            return info;
        }

        @Override
        public final String toString() {
            return "device info : \n"
                    + "deviceName: "
                    + deviceName
                    + "\n"
                    + "Model: "
                    + model
                    + "\n"
                    + "Product: "
                    + product
                    + "\n"
                    + "Host: "
                    + host
                    + "\n";
        }
    }

}
