/*
 * Image downloader that, when the extra is a LoaderOptions, first sends a HEAD request. If the
 * reported Content-Length exceeds the threshold, it downloads the URL with the fallback suffix
 * appended instead. With no options, a non-2xx HEAD reply or an unknown length, the plain URL is
 * fetched.
 */
package com.torvizo.wkremote.client.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HeadCheckingImageLoader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    public static final class LoaderOptions {
        /**
         * 200 KB, so a 256000-byte image exceeds it and triggers the suffixed URL.
         */
        int sizeThreshold = 200 * 1024;
        String fallbackUrl;

        public LoaderOptions(String fallbackImageUrl) {
            fallbackUrl = fallbackImageUrl;
        }
    }

    public HeadCheckingImageLoader(Context context) {
        super(context);
    }

    @Override
    protected final InputStream getStreamFromNetwork(String imageUrl, Object extra)
            throws IOException {

        if (extra != null && extra instanceof LoaderOptions) {
            LoaderOptions options =(LoaderOptions) extra;

            HttpURLConnection conn = createConnection(imageUrl, extra);

            conn.setRequestMethod("HEAD");
            // An empty Accept-Encoding asks for an uncompressed body, so the length reported is
            // not that of a compressed body.
            conn.setRequestProperty("Accept-Encoding", "");
            if (conn.getResponseCode()/100 == 2) {
                int contentLength = 0;
                try {
                    // A missing or non-numeric header leaves the length at 0, which never exceeds
                    // the threshold.
                    contentLength = Integer.valueOf(conn.getHeaderField("Content-Length"));
                } catch (Exception e) {

                }
                // 图片超过阈值时改取加了后缀的地址
                if (contentLength > options.sizeThreshold) {
                    String fallbackUrl = imageUrl + options.fallbackUrl;
                    return super.getStreamFromNetwork(fallbackUrl, null);
                }
            }
        }

        return super.getStreamFromNetwork(imageUrl, extra);
    }

}
