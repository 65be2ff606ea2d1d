/*
 * Card whose text is the tracker's current dogtag formatted into a hint string, shown with a fixed
 * local icon. It is available only while the context is alive, a dogtag exists and a click
 * listener has been assigned from outside.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.tracker.EventTracker;

public final class DogtagCard extends MingpaiCard {
    /**
     * Set by the caller; while it is null, isAvailable returns false, so show adds nothing.
     */
    public View.OnClickListener clickListener;
    public DogtagCard(Context context) {
        super(context);
    }

    @Override
    public final int getType() {
        return 273;
    }

    @Override
    public final int getLeftIconRes() {
        return R.drawable.mingpai_yaoyiyao;
    }

    @Override
    public final String getContextText() {
        String dogtag = "";
        if (contextRef != null && contextRef.get() != null) {
            Context context = contextRef.get();
            dogtag = EventTracker.getInstance().dogtag;
            // An empty or null dogtag yields an empty string, which hides the text and also makes
            // the card unavailable.
            if (TextUtils.isEmpty(dogtag)) {
                dogtag = "";
            } else {
                dogtag = context.getString(R.string.dogtag_hint, dogtag);
            }
        }
        return dogtag;
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public final boolean isAvailable() {
        return contextRef != null && contextRef.get() != null && !TextUtils.isEmpty(getContextText()) && clickListener != null;
    }
}
