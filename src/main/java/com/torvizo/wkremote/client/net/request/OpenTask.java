package com.torvizo.wkremote.client.net.request;

import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.bus.task.OpenTaskEvents;
import com.torvizo.wkremote.client.event.EventBus;

/**
 * Sends one command URL to the TV helper in the background and posts whether the helper answered
 * as an OpenResultEvent.
 */
public final class OpenTask extends AsyncTask<String, Void, String> {

    public void send(String url) {
        // Runs on the shared pool, so it does not wait behind other queued tasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpHelper.httpGet(params[0]);
    }

    @Override
    protected void onPostExecute(String reply) {
        // Any non-null reply counts as answered, whatever it says.
        EventBus.getInstance().post(new OpenTaskEvents.OpenResultEvent(reply != null));
    }
}
