/*
 * Shared slot for the checker that CheckTask reads, plus the result callback.
 */
package com.torvizo.wkremote.client.checker;

public final class CheckerHolder {
    public BaseChecker checker = null;

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
