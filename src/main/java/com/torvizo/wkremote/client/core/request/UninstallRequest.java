package com.torvizo.wkremote.client.core.request;

import android.os.AsyncTask;

import com.torvizo.wkremote.client.Util.HttpHelper;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.bus.task.UninstallEvents;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.manager.UdpClient;

/**
 * Asks the current TV to uninstall a package: send(packageName, isClean). The helper answers
 * "uninstalled" when the app is gone, or "uninstalling" when the TV asks the user to confirm.
 */
public final class UninstallRequest extends AsyncTask<String, Void, String> {

    public void send(String... params) {
        // The pool executor lets this run next to other AsyncTasks instead of queueing behind
        // them.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected String doInBackground(String... params) {
        UdpClient.getInstance();
        // Needs two params, package then isClean. Fewer than two throws.
        return HttpHelper.httpGet(RemoteUrlBuilder.buildUninstallUrl(UdpClient.getCurrentDevice(), params[0], params[1]));
    }

    @Override
    protected void onPostExecute(String reply) {
        UninstallEvents.Result result;
        // No reply at all counts as failure.
        if (reply == null) {
            result = UninstallEvents.Result.FAILURE;
        } else if (reply.contains("uninstalled")) {
            result = UninstallEvents.Result.SUCCESS_UNINSTALLED;
        } else if (reply.contains("uninstalling")) {
            result = UninstallEvents.Result.SUCCESS_NORMAL;
        } else {
            result = UninstallEvents.Result.UNKNOWN;
        }
        EventBus.getInstance().post(new UninstallEvents.UninstallResult(result));
    }
}
