package com.torvizo.wkremote.client.remote.task;

import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.bus.task.InstallEvents;
import com.torvizo.wkremote.client.event.EventBus;

/**
 * Sends the TV helper's install URL (action=install) in the background and posts the helper's
 * reply, null when it did not answer, as an InstallResultEvent.
 */
public final class InstallTask extends AsyncTask<String, Void, String> {

    public void start(String... urls) {
        // Runs on the shared pool, so it does not wait behind other queued tasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first URL is sent.
        return HttpHelper.httpGet(params[0]);
    }

    @Override
    protected void onPostExecute(String reply) {
        // The reply is passed on raw; subscribers decide what counts as installed.
        EventBus.getInstance().post(new InstallEvents.InstallResultEvent(reply));
    }
}
