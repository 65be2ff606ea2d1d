/*
 * Base class for the rotating one-line cards. Subclasses supply type, texts, colours, icon and
 * listeners through overridable getters, and getView inflates one layout the first time and
 * rebinds it from those getters on every call. show and dismiss add and remove the card in the
 * singleton manager's item list and its flip view. Because equals compares only getType, show
 * keeps at most one card per type in the list and replaces an older card of that type when the
 * content key differs. Only a weak reference to the context is held, so every getter checks that
 * it is still set.
 */
package com.torvizo.wkremote.client.mingpai.card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.mingpai.MingpaiManager;
import com.torvizo.wkremote.client.widget.AutoFlipView;

import java.lang.ref.WeakReference;

public abstract class MingpaiCard {
    /**
     * Weak, so a card held by the singleton manager does not by itself keep the context from being
     * collected; once it is cleared, inflation, availability and clicks are all skipped.
     */
    protected WeakReference<Context> contextRef;
    protected View rootView;
    protected ImageView leftIcon;
    protected TextView leftText;
    protected TextView rightText;
    protected TextView contextText;
    /**
     * Set once inflation succeeds; after that getView only rebinds the existing views.
     */
    private boolean inflated;
    protected DisplayImageOptions displayOptions;

    protected MingpaiCard(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public final View getView() {
        if (!inflated) {
            if (contextRef == null || contextRef.get() == null) {
                inflated = false;
            } else {
                // Inflated without a parent view; the caller decides where the returned view is
                // attached.
                rootView = LayoutInflater.from(contextRef.get()).inflate(R.layout.mingpai_layout, null, false);
                leftIcon = (ImageView) rootView.findViewById(R.id.mingpai_left_icon);
                leftText = (TextView) rootView.findViewById(R.id.mingpai_left_text);
                contextText = (TextView) rootView.findViewById(R.id.mingpai_context_text);
                rightText = (TextView) rootView.findViewById(R.id.mingpai_right_text);
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.cacheOnDisk(true);
                builder.cacheInMemory(true);
                // Fades in over 200 ms, and only for images loaded from the network, not from the
                // disk or memory cache.
                builder.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(200, true, false, false));
                // Clears the icon before a new load, so the previous image is not left showing
                // while the URL loads.
                builder.resetViewBeforeLoading(true);
                displayOptions = builder.build();
                inflated = true;
            }
        }
        // This binding runs on every call, so a card whose getters now return different values is
        // redrawn on the same views.
        if (getClickListener() != null) {
            rootView.setOnClickListener(getClickListener());
        }
        rootView.setBackgroundColor(getBackgroundColor());
        // A remote icon URL takes precedence over a local drawable, and a resource id of 0 means
        // there is none; with neither, the icon is hidden.
        if (!TextUtils.isEmpty(getLeftIconUrl())) {
            ImageLoader.getInstance().displayImage(getLeftIconUrl(), leftIcon, displayOptions);
            leftIcon.setVisibility(View.VISIBLE);
        } else if (getLeftIconRes() != 0){
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(getLeftIconRes());
        } else {
            leftIcon.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(getLeftText())) {
            leftText.setVisibility(View.GONE);
        } else {
            leftText.setVisibility(View.VISIBLE);
            leftText.setTextColor(getLeftTextColor());
            leftText.setText(getLeftText());
        }
        if (TextUtils.isEmpty(getContextText())) {
            contextText.setVisibility(View.GONE);
        } else {
            contextText.setVisibility(View.VISIBLE);
            contextText.setText(getContextText());
            contextText.setTextColor(getContextTextColor());
            // The body text gets the card's main click listener as well as the root view.
            contextText.setOnClickListener(getClickListener());
        }
        if (TextUtils.isEmpty(getRightText())) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getRightText());
            rightText.setTextColor(getRightTextColor());
            // Without a right listener, the right text keeps whatever listener it had from an
            // earlier binding, or none.
            if (getRightClickListener() != null) {
                rightText.setOnClickListener(getRightClickListener());
            }
        }
        return rootView;
    }

    public final void requestTextFocus() {
        // Call only after getView has inflated the views; before that contextText is null.
        contextText.requestFocus();
    }

    public abstract int getType();
    public abstract boolean isAvailable();
    /**
     * Identifies the displayed content within one type; show compares keys to decide whether a
     * same-type card needs replacing. It defaults to the body text.
     */
    public String getKey() {
        return getContextText();
    }

    public String getLeftText() {
        return null;
    }

    public int getLeftTextColor() {
        return Color.parseColor("#8A8CFD");
    }

    public int getContextTextColor() {
        return Color.parseColor("#4B4B4B");
    }

    public int getLeftIconRes() {
        return 0;
    }

    public String getLeftIconUrl() {
        return null;
    }

    public int getRightTextColor() {
        return Color.parseColor("#8A8CFD");
    }

    public String getRightText() {
        return null;
    }

    public int getBackgroundColor() {
        return Color.parseColor("#FFFFFF");
    }

    public abstract String getContextText();
    public abstract View.OnClickListener getClickListener();

    public View.OnClickListener getRightClickListener() {
        return null;
    }

    public final void dismiss() {
        // Removes the listed card equal to this one, meaning the one of the same type, from both
        // the manager's list and the flip view, then relayouts. Does nothing while the manager is
        // disabled or has no live view.
        MingpaiManager manager = MingpaiManager.getInstance();
        if (manager.enabled && manager.viewRef != null && manager.viewRef.get() != null) {
            AutoFlipView flipper = manager.viewRef.get();
            if (manager.items.contains(this)) {
                manager.items.remove(this);
                flipper.removeItem(this);
            }
            manager.refreshLayout();
        }
    }
    public void show() {
        MingpaiManager manager = MingpaiManager.getInstance();
        if (manager.viewRef == null || manager.viewRef.get() == null) return;
        AutoFlipView flipper = manager.viewRef.get();
        if (manager.enabled) {
            if (isAvailable()) {
                // Example: a video card titled A is listed and a new video card titled B is shown.
                // Both have type 272 but their keys differ, so the old entry is removed and the
                // new card added; with the same title the call returns early.
                if (manager.items.contains(this)) {
                    int index = manager.items.indexOf(this);
                    if (manager.items.get(index).getKey().equals(getKey())) {
                        // same content is already shown
                        return;
                    } else {
                        manager.items.remove(this);
                    }
                }
                // Appends the card, relayouts, then advances the flip view.
                manager.items.add(this);
                flipper.addItem(this);
                manager.refreshLayout();
                flipper.showNext();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares only card types, so contains, indexOf and remove on the manager's list treat
        // any two cards of one type as the same item.
        return this.getType() == ((MingpaiCard)o).getType();
    }
}
