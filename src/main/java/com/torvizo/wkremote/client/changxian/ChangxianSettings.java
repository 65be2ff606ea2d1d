/*
 * Settings-page entry logic. The listener opens ChangeCxActivity only when a channel name is
 * stored in preferences, and a static flag records whether a send confirmation is open.
 */
package com.torvizo.wkremote.client.changxian;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;

import java.lang.ref.WeakReference;

/**
 * 设置页的逻辑
 */
public final class ChangxianSettings {

    // 设置页的切换通道入口的点击事件。
    public static final class OpenChangeClickListener implements Preference.OnPreferenceClickListener {

        /**
         * Weak, so the listener does not keep the settings screen alive; once the reference is
         * cleared, clicks return false and do nothing.
         */
        private WeakReference<Context> contextRef;

        public OpenChangeClickListener(Context c) {
            contextRef = new WeakReference<>(c);
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            // Stays false for a cleared context or an empty name, which tells the preference
            // framework the click was not handled.
            boolean handled = false;
            if (contextRef != null && contextRef.get() != null) {
                Context context = contextRef.get();
                String cxName = PreferenceUtil.getConfigString(context, "CX_CHANNLE_NAME", "");
                // The same empty-name test ChangeCxActivity.onCreate uses, so the screen is not
                // opened when it could not start a check.
                if (TextUtils.isEmpty(cxName)) {
                    Toast.makeText(context, R.string.cxsetting_error, Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(new Intent(context, ChangeCxActivity.class));
                    handled = true;
                    MobclickAgent.onEvent(context, "cx_update_setting_change_channel", cxName);
                }

            }
            return handled;
        }
    }

    /**
     * Both ChangxianSendCallback buttons reset this to false.
     */
    public static boolean sending;
}
