package com.torvizo.wkremote.client.event.task;

import android.content.Context;
import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.bus.task.ChannelEvents;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Asks the current TV to play a live channel in its DSJ app (action=channel&url=) in the
 * background, and posts SUCCESS when the helper answers "success", else UNKNOWN.
 */
public final class ChannelTask extends AsyncTask<String, Void, String> {

    /**
     * The context is not kept.
     */
    public ChannelTask(Context context) {
    }

    public void start(String... urls) {
        // Runs on the shared pool, so it does not wait behind other queued tasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    @Override
    protected String doInBackground(String... params) {
        UdpClient.getInstance();
        // Only the first argument is used.
        return HttpHelper.httpGet(RemoteUrlBuilder.buildChannelUrl(UdpClient.getCurrentDevice(), params[0]));
    }

    @Override
    protected void onPostExecute(String reply) {
        // No reply and a reply without "success" anywhere in it both give UNKNOWN.
        EventBus.getInstance().post(new ChannelEvents.ChannelResult(reply != null && reply.contains("success")
                ? ChannelEvents.State.SUCCESS : ChannelEvents.State.UNKNOWN));
    }
}
