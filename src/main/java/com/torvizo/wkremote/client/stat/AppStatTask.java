package com.torvizo.wkremote.client.stat;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.api.ApiBase;

/**
 * Reports one user action to the cloud stats endpoint: action (0 open, 1 install, 2 uninstall,
 * 3 live, 5 video, 8 update all), source (the screen) and its arguments. The reply is ignored.
 */
public final class AppStatTask extends AsyncTask<Void, Void, Void> {
    public AsyncTask.Status status = AsyncTask.Status.PENDING;
    private final String url;

    public AppStatTask(Context context, String action, String source, String[] args) {
        // Only the args are encoded, so action and source must already be safe in a URL.
        StringBuilder sb = new StringBuilder(ApiBase.getApiHost())
                .append("/mobileclient/stat")
                .append(ApiBase.buildQueryString(context))
                .append("&a=").append(action)
                .append("&src=").append(source);
        // args must not be null. An empty array adds no arg parameter.
        for (String arg : args) {
            sb.append("&arg=").append(Uri.encode(arg));
        }
        url = sb.toString();
    }

    public void start() {
        status = AsyncTask.Status.RUNNING;
        // An AsyncTask runs only once, so each report needs a new task. The thread pool lets
        // reports run side by side.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpHelper.httpGet(url);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Set on the main thread once the request has returned.
        status = AsyncTask.Status.FINISHED;
    }
}
