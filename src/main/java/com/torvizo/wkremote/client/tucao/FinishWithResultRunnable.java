/*
 * Closes the WuKongWebView screen after setting its result code to 2457.
 */
package com.torvizo.wkremote.client.tucao;

final class FinishWithResultRunnable implements Runnable {

    final WuKongWebView activity;

    FinishWithResultRunnable(
            final WuKongWebView activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Set before finish so the caller receives this code.
        activity.setResult(2457);
        activity.finish();
    }
}
