package com.torvizo.wkremote.client.data.request;

import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.bus.task.HttpActionEvents;
import com.torvizo.wkremote.client.event.EventBus;

/**
 * execute(url) sends a command URL to the TV helper in the background, then posts the string to
 * toast: successRes when the helper answered, failureRes when not (0 shows nothing).
 */
public final class ResultToast extends AsyncTask<String, Void, String> {
    private final int successRes;
    private final int failureRes;

    public ResultToast(int successRes, int failureRes) {
        this.successRes = successRes;
        this.failureRes = failureRes;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first param is used.
        return HttpHelper.httpGet(params[0]);
    }

    @Override
    protected void onPostExecute(String reply) {
        // Success means any non-null reply, even an empty one; its content is not read. This runs
        // on the main thread, so the bus delivers the event at once.
        EventBus.getInstance().post(new HttpActionEvents.HttpActionResult(reply != null ? successRes : failureRes));
    }
}
