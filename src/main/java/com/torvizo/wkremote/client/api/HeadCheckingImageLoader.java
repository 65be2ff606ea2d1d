package com.torvizo.wkremote.client.api;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class HeadCheckingImageLoader extends com.c.a.b.d.a_2 {

    public static final class LoaderOptions {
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
    protected final InputStream b(String imageUrl, Object extra)
            throws IOException {

        if (extra != null && extra instanceof LoaderOptions) {
            LoaderOptions options =(LoaderOptions) extra;

            HttpURLConnection conn = a(imageUrl);

            conn.setRequestMethod("HEAD");
            conn.setRequestProperty("Accept-Encoding", "");
            if (conn.getResponseCode()/100 == 2) {
                int contentLength = 0;
                try {
                    contentLength = Integer.valueOf(conn.getHeaderField("Content-Length"));
                } catch (Exception e) {

                }
                // 图片超过阈值时改取加了后缀的地址
                if (contentLength > options.sizeThreshold) {
                    String fallbackUrl = imageUrl + options.fallbackUrl;
                    return super.b(fallbackUrl, null);
                }
            }
        }

        return super.b(imageUrl, extra);
    }

}
