/*
 * FrameLayout that reports key release events to an optional listener, then lets normal dispatch
 * handle them as usual.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class WindowManagerNavigatorFrameLayout extends FrameLayout {

    private OnKeyDownListener listener;

    public WindowManagerNavigatorFrameLayout(Context context) {
        super(context);
    }

    public WindowManagerNavigatorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowManagerNavigatorFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP events reach the listener; other actions go straight to normal dispatch.
        // The listener cannot consume an event, because super's result is returned either way.
        if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onKeyDown(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnKeyDownListen(OnKeyDownListener listener) {
        this.listener = listener;
    }

    public interface OnKeyDownListener {
        public void onKeyDown(KeyEvent event);
    }

}
