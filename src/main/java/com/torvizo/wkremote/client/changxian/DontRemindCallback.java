/*
 * Confirm-dialog listener where OK does nothing and cancel stores "dontremindtvupdatecx" as true,
 * making cancel the do-not-remind choice.
 */
package com.torvizo.wkremote.client.changxian;

import android.support.v4.app.FragmentActivity;

import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.widget.ConfirmDialog;

final public class DontRemindCallback implements ConfirmDialog.ConfirmListener {

    final FragmentActivity activity;

    public DontRemindCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOk() {

    }

    @Override
    public final void onCancel() {
        PreferenceHelper.setPreferenceBoolean(activity, "dontremindtvupdatecx", true);
    }
}
