/*
 * Card announcing an app update that has been downloaded through the Umeng update agent.
 * checkUpdate registers an UpdateListener and starts a check. That listener stores updateInfo and
 * downloads the package if needed, and the card is shown once the file exists. Tapping the text
 * opens the update log and tapping the right text installs the file. A static flag allows only one
 * check until show resets it.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;

public final class UpdateCard extends MingpaiCard {
    /**
     * Static, so one check covers all instances; show clears it, which lets the next checkUpdate
     * call check again.
     */
    private static boolean updateChecked = false;
    /**
     * Set only by UpdateListener on a new-version result. isAvailable requires it, and the log and
     * install listeners rely on that.
     */
    com.umeng.update.UpdateInfo updateInfo;
    private View.OnClickListener clickListener = new UpdateDownloadClickListener(this);
    private View.OnClickListener logClickListener = new UpdateLogClickListener(this);
    public UpdateCard(Context context) {
        super(context);
    }

    @Override
    public final String getKey() {
        return getContextText();
    }

    @Override
    public final int getType() {
        return 274;
    }

    @Override
    public final String getContextText() {
        String update = null;
        if (contextRef != null && contextRef.get() != null) {
            Context context = contextRef.get();
            // The text comes from the MINGPAI_UPDATE config value, with the share_text string as
            // the fallback.
            update = PreferenceUtil.getConfigString(context, "MINGPAI_UPDATE", context.getString(R.string.share_text));
        }
        return update;
    }

    @Override
    public final int getLeftIconRes() {
        return R.drawable.mingpai_tishi;
    }

    @Override
    public final String getRightText() {
        return contextRef != null && contextRef.get() != null ? contextRef.get().getString(R.string.update_mingpai_right_text) : super.getRightText();
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return logClickListener;
    }

    @Override
    public final View.OnClickListener getRightClickListener() {
        return clickListener;
    }

    public final void checkUpdate() {
        if (updateChecked || contextRef == null || contextRef.get() == null) return;
        Context updateContext = contextRef.get();
        // The agent's own popup is turned off; the result is handled by the listener registered
        // next, which drives this card.
        com.umeng.update.UpdateAgent.disableAutoPopup();
        com.umeng.update.UpdateAgent.setUpdateListener(new UpdateListener(this));
        com.umeng.update.UpdateAgent.checkUpdate(updateContext);
        updateChecked = true;
    }

    @Override
    public final void show() {
        if (contextRef == null || contextRef.get() == null) return;
        // Clearing the flag before the base show lets a later checkUpdate call run again.
        updateChecked = false;
        MobclickAgent.onEvent(contextRef.get(), "mingpai_update_show");
        super.show();
    }

    @Override
    public final boolean isAvailable() {
        return contextRef != null && contextRef.get() != null && getContextText() != null && updateInfo != null;
    }
}
