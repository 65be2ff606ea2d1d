// Stand-in for the Umeng SDK (update), not the SDK.
package com.umeng.update;

public interface UpdateResultListener {
    /** status is UpdateAgent.STATUS_UPDATE_AVAILABLE with info, or UpdateAgent.STATUS_NO_UPDATE with null. */
    void onUpdateResult(int status, UpdateInfo info);
}
