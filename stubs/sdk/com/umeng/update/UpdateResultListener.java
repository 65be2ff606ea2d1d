// Stand-in for the Umeng SDK (update), not the SDK.
package com.umeng.update;

public interface UpdateResultListener {
    /** status is 0 (an update) with info, or UpdateAgent.STATUS_NO_UPDATE with null. */
    void onUpdateResult(int status, UpdateInfo info);
}
