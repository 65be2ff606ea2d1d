/*
 * A horizontal RadioGroup used as a tab bar, with an optional indicator view that slides between
 * tabs. Tabs added with addTab share the width equally, and each add schedules one indicator
 * update after dropping any still pending. The group listens to its own check changes and reports
 * the checked child's index, not its id, to a listener set through setOnCheckedChangeListener. It
 * also animates the indicator horizontally from its last left edge.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class TabGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    View indicator;
    /**
     * The left edge the indicator was last moved to, used as the start point of the next
     * animation.
     */
    int indicatorLeft = 0;
    RadioGroup.OnCheckedChangeListener listener;

    Runnable indicatorUpdater = new IndicatorUpdater(TabGroup.this);

    public TabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabGroup(Context context) {
        super(context);
        initView();
    }

    public TabGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        // super is used because the override below only stores the outside listener.
        super.setOnCheckedChangeListener(this);
    }

    public final void addTab(TabItem tabItem) {
        // Width 0 with weight 1 and height -1 (match parent) splits the row evenly between tabs.
        super.addView(tabItem, -1, new RadioGroup.LayoutParams(0, -1, 1.0f));
        // Removing first means that adding several tabs in a row leaves only one update queued.
        removeCallbacks(indicatorUpdater);
        this.post(indicatorUpdater);
    }


    public void setTabIndicator(View view) {
        this.indicator = view;
    }

    public final void selectTab(int index) {

        // Out-of-range indexes are ignored; checking the button makes RadioGroup call
        // onCheckedChanged.
        if (index >= 0 && index < this.getChildCount()) {
            ((android.widget.RadioButton) this.getChildAt(index)).setChecked(true);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            View view = findViewById(checkedId);
            listener.onCheckedChanged(group, this.indexOfChild(view));
        }
        if (indicator != null) {
            // Before the first layout, children have no positions, so the move is posted to run
            // later.
            if (this.getWidth() == 0) {
                this.post(new IndicatorMover(this,checkedId));
            } else {
                View childViewById = TabGroup.this.getChildAt(checkedId);
                TranslateAnimation translateAnimation = new TranslateAnimation(indicatorLeft, childViewById.getLeft(), 0, 0);
                indicatorLeft = childViewById.getLeft();
                // fillAfter keeps the indicator at the end offset after the 100 ms decelerating
                // slide.
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(100);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                indicator.clearAnimation();
                indicator.startAnimation(translateAnimation);
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
