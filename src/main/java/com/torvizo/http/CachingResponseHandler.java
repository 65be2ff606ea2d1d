/*
 * Wraps another response handler for a cache miss. Start, finish, progress, retry, cancel and
 * failure go to the wrapped handler unchanged. On success, a 2xx reply with a body is first
 * written to the DiskCache under the url and then passed on, so the wrapped handler sees the same
 * callbacks as it would without the wrapper.
 */
package com.torvizo.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Wraps a handler for a cache miss: a 2xx body is written to the DiskCache under the url, then
 * every callback is passed on to the wrapped handler.
 */
final class CachingResponseHandler extends AsyncHttpResponseHandler {

    private final String url;
    private final AsyncHttpResponseHandler handler;
    private final DiskCache cache;

    CachingResponseHandler(String url, AsyncHttpResponseHandler handler, DiskCache cache) {
        this.url = url;
        this.handler = handler;
        this.cache = cache;
    }

    @Override
    public final void onStart() {
        handler.onStart();
    }

    @Override
    public final void onFinish() {
        handler.onFinish();
    }

    @Override
    public final void onProgress(int bytesWritten, int totalSize) {
        handler.onProgress(bytesWritten, totalSize);
    }

    @Override
    public final void onRetry(int retryNo) {
        handler.onRetry(retryNo);
    }

    @Override
    public final void onCancel() {
        handler.onCancel();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // A non-2xx status or a null body is passed on without being written, so only usable
        // bodies are cached.
        if (statusCode >= 200 && statusCode < 300 && responseBody != null) {
            cache.write(url, responseBody);
        }
        // The write comes first, so when the wrapped onSuccess runs the cache already holds this
        // body.
        handler.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Failures are never cached.
        handler.onFailure(statusCode, headers, responseBody, error);
    }
}
