/*
 * Resumes a server install once the user supplies a session in SessionDialog. It sends that
 * session to the TV's checkSessionId query without waiting for the answer, then starts the owning
 * session's InstallTask against the phoneAppInstallV2 endpoint. If the dialog reports an error,
 * the session's callback gets result 0 instead.
 */
package com.torvizo.wkremote.client.install;

import android.os.AsyncTask;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;

final class InstallCallback implements SessionDialog.SessionListener {
    final ServerInstallTask task;

    InstallCallback(ServerInstallTask task) {
        this.task = task;
    }

    @Override
    public final void onSessionReady(String session) {
        InstallSession sysInstall = task.session;
        final String check_url = "http://" + sysInstall.host + ":6095/phoneAppInstallV2?query=checkSessionId&session=" + session;
        AsyncHttpClient client = new AsyncHttpClient();
        // This request is fire-and-forget: the install below starts straight away, not after this
        // reply arrives.
        client.get(check_url, new IgnoreResponseHandler(sysInstall));

        final String sessionDialog = "http://" + sysInstall.host + ":6095/phoneAppInstallV2?session=";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sysInstall.new InstallTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sessionDialog, session, task.apkPath);
        } else {
            sysInstall.new InstallTask().execute(sessionDialog, session, task.apkPath);
        }
    }

    @Override
    public final void onError() {
        if (task.session.callback != null) {
            task.session.callback.onResult(0, task.session.resultCode);
        }
    }
}
