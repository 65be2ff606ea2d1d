/*
 * Card driven by a server-sent push record. Every text, colour, icon and right-hand action comes
 * from info, falling back to the base defaults when a field is empty. Its type is the push id, so
 * pushes with different ids can be listed side by side while a push with the same id replaces the
 * listed one. A per-id click counter in shared preferences, shared with both click listeners,
 * limits how long a push stays available.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.torvizo.wkremote.client.R;

public class PushCard extends MingpaiCard {
    /**
     * Must be set before show; while it is null the type is 0, the text is empty and the card is
     * unavailable.
     */
    public com.torvizo.wkremote.client.mingpai.settings.PushInfo info;
    private View.OnClickListener rightClickListener = new PushRightClickListener(this);
    private View.OnClickListener parentClickListener = new PushClickListener(this);

    public PushCard(Context context) {
        super(context);
    }

    @Override
    public final int getType() {
        return info == null ? 0 : info.id;
    }

    @Override
    public final String getContextText() {
        return info != null && !TextUtils.isEmpty(info.contextText) ? info.contextText : "";
    }

    @Override
    public final int getLeftIconRes() {
        int iconRes = super.getLeftIconRes();
        // Only icon source local maps a fixed set of icon names to bundled drawables. An unknown
        // name, or any other source, leaves the base value 0, which hides the icon unless a URL
        // applies.
        if (info != null && !TextUtils.isEmpty(info.iconSource) && "local".equals(info.iconSource) && !TextUtils.isEmpty(info.icon)) {
            if (info.icon.equals("lingdang")) {
                iconRes = R.drawable.mingpai_notice;
            } else if (info.icon.equals("msg")) {
                iconRes = R.drawable.mingpai_msg;
            } else if (info.icon.equals("dingyue")) {
                iconRes = R.drawable.mingpai_dingyue;
            } else if (info.icon.equals("tishi")) {
                iconRes = R.drawable.mingpai_tishi;
            } else if (info.icon.equals("guangbo")) {
                iconRes = R.drawable.mingpai_guangbo;
            } else if (info.icon.equals("yaoyiyao")) {
                iconRes = R.drawable.mingpai_yaoyiyao;
            } else if (info.icon.equals("bofang")) {
                iconRes = R.drawable.mingpai_bofang;
            }
        }
        return iconRes;
    }

    @Override
    public final String getLeftIconUrl() {
        String iconUrl = super.getLeftIconUrl();
        // With source remote, icon holds the image URL, which getView prefers over any resource.
        if (info != null && !TextUtils.isEmpty(info.iconSource) && "remote".equals(info.iconSource) && !TextUtils.isEmpty(info.icon)) {
            iconUrl = info.icon;
        }
        return iconUrl;
    }

    @Override
    public final int getLeftTextColor() {
        // Colour strings go through Color.parseColor, which throws IllegalArgumentException on a
        // value it cannot parse.
        return info != null && !TextUtils.isEmpty(info.leftTextColor) ? Color.parseColor(info.leftTextColor) : super.getLeftTextColor();
    }

    @Override
    public final int getBackgroundColor() {
        return info != null && !TextUtils.isEmpty(info.backgroundColor) ? Color.parseColor(info.backgroundColor) : super.getBackgroundColor();
    }

    @Override
    public final int getContextTextColor() {
        return info != null && !TextUtils.isEmpty(info.contextTextColor) ? Color.parseColor(info.contextTextColor) : super.getContextTextColor();
    }

    @Override
    public final int getRightTextColor() {
        return info != null && !TextUtils.isEmpty(info.rightTextColor) ? Color.parseColor(info.rightTextColor) : super.getRightTextColor();
    }

    @Override
    public final String getLeftText() {
        return info != null && !TextUtils.isEmpty(info.leftText) ? info.leftText : super.getLeftText();
    }

    @Override
    public final String getRightText() {
        return info != null && !TextUtils.isEmpty(info.rightText) ? info.rightText : super.getRightText();
    }

    @Override
    public final View.OnClickListener getClickListener() {
        return parentClickListener;
    }

    @Override
    public final View.OnClickListener getRightClickListener() {
        // rightAction parent makes the right text act like a tap on the card; any other non-empty
        // action uses the right-hand listener; an empty action leaves no right listener.
        return info != null && !TextUtils.isEmpty(info.rightAction) ?
                "parent".equals(info.rightAction) ? parentClickListener : rightClickListener : super.getRightClickListener();
    }

    @Override
    public final boolean isAvailable() {
        if (contextRef == null || contextRef.get() == null || info == null || TextUtils.isEmpty(info.contextText)) return false;
        // each push id may only be clicked a limited number of times
        boolean available = true;
        // The counter key is pushmingpaiid_ followed by the id, in the preference file, and both
        // listeners increment it on every click. Example: with maxShowCount 2, two clicks store 2,
        // 2 >= 2, so the card is no longer available.
        SharedPreferences sharedPreferences = contextRef.get().getSharedPreferences("preference", Context.MODE_PRIVATE);
        String key = "pushmingpaiid_" + info.id;
        if (sharedPreferences.contains(key)) {
            if (sharedPreferences.getInt(key, 0) >= info.maxShowCount) {
                available = false;
            }
        } else {
            // The first check of an id seeds its counter with 0, so this check also writes to
            // preferences.
            sharedPreferences.edit().putInt(key, 0).apply();
        }
        return available;
    }
}
