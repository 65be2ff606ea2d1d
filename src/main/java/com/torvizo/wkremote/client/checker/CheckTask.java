/*
 * Runs the holder's checker off the main thread and hands the combined result to a callback on the
 * UI thread.
 */
package com.torvizo.wkremote.client.checker;

import android.os.AsyncTask;

public final class CheckTask extends AsyncTask<Object, Object, Object> {
    final CheckerHolder.ResultCallback callback;
    final CheckerHolder holder;

    public CheckTask(CheckerHolder holder, CheckerHolder.ResultCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Connection is checked only when a checker is set and reports the app installed;
        // otherwise the result is false, so the callback never receives null.
        return holder.checker != null && holder.checker.checkAppInstalled() ? holder.checker.checkConnected() : false;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onResult((Boolean) result);
        }
    }
}
