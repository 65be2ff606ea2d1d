/*
 * A DrawerLayout that slides its first child sideways as the drawer opens, so the drawer appears
 * to push the content instead of covering it. It registers itself as the DrawerLayout listener and
 * relays each event to any listener given through setDrawerListener. setDrawerView must be called
 * for the content to move, because the offset is the drawer's width times the slide fraction. The
 * scrim is transparent, and move events are not intercepted at this level.
 */
package com.torvizo.wkremote.client.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

public class PushDrawerLayout extends DrawerLayout implements DrawerLayout.DrawerListener {

    private DrawerLayout.DrawerListener drawerListener;
    private View contentView;
    private View drawerView;
    private float lastTranslationX;

    public PushDrawerLayout(Context context) {
        this(context, null);
    }

    public PushDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // super is called directly so this class gets the callbacks; the overridden
        // setDrawerListener only stores the outside listener.
        super.setDrawerListener(this);
        setScrimColor(Color.TRANSPARENT);
    }

    @Override
    public void setDrawerListener(DrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    @SuppressLint("NewApi")
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (this.drawerView != null) {
            // A negative offset moves the content left: a 300 px drawer at slideOffset 0.5 gives
            // -150.
            float moveFactor = -(this.drawerView.getWidth() * slideOffset);
            if (contentView == null) {
                contentView = getChildAt(0);
            }
            // setTranslationX exists from API 11. Older versions use a zero-length
            // TranslateAnimation that fills after, starting from the offset kept in
            // lastTranslationX.
            if (Build.VERSION.SDK_INT >= 11) {
                contentView.setTranslationX(moveFactor);
            } else {
                TranslateAnimation ta = new TranslateAnimation(lastTranslationX, moveFactor, 0, 0);
                ta.setDuration(0);
                ta.setFillAfter(true);
                contentView.startAnimation(ta);
                lastTranslationX = moveFactor;
            }
        }
        if (drawerListener != null) {
            drawerListener.onDrawerSlide(drawerView, slideOffset);
        }
    }

    public void setDrawerView(View drawerView) {
        this.drawerView = drawerView;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Keeps the pre-API-11 starting offset in line with the fully open position.
        lastTranslationX = -this.drawerView.getWidth();
        if (drawerListener != null) {
            drawerListener.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        lastTranslationX = 0;
        if (drawerListener != null) {
            drawerListener.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerListener != null) {
            drawerListener.onDrawerStateChanged(newState);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Returning false for moves leaves drags to child views; other actions still go
                // through DrawerLayout's own check.
                return false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }
}
