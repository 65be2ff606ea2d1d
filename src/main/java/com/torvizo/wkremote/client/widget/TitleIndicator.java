/*
 * Keeps the title row's selection, the pager's page and a drawn underline in step. setCurrentTab
 * marks the child at the index as selected, clears the rest and moves the pager, and onClick turns
 * a tapped view's id back into that index. dispatchDraw scales scrollOffset from pager pixels down
 * to row pixels to place the underline. The public fields are filled from outside; nothing is
 * drawn while tabCount is zero or pager is null.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torvizo.wkremote.client.R;

import java.util.List;

/**
 * Row of tab titles above a ViewPager; TitledTabFragment adds the tab views (ids 0xFFFF00 + index).
 * A tap moves the pager to that tab, and the underline follows scrollOffset.
 */
public final class TitleIndicator extends LinearLayout implements View.OnClickListener {
    public ViewPager pager;
    public List<ScrolledTabInfo> tabs;
    public int tabCount;
    public int nextTabId;
    public LayoutInflater inflater;
    public ColorStateList textColor;
    public float textSize;
    // pixels scrolled across all pages, as the pager reports them
    public int scrollOffset;
    private Paint linePaint = new Paint();

    public TitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        linePaint.setColor(getResources().getColor(R.color.title_indicator_line));
    }

    public void setCurrentTab(int index) {
        selectTab(index);
        if (pager != null) {
            pager.setCurrentItem(index);
        }
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        // An id outside the expected range gives an index that matches no child, so selectTab then
        // leaves every tab unselected.
        setCurrentTab(v.getId() - 0xFFFF00);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (tabCount == 0 || pager == null) return;
        // Worked example: a 720 px row with tabCount 3 gives tabWidth 240. A 1080 px pager with no
        // margin and scrollOffset 1620 gives left = 1620 * 240 / 1080 = 360, halfway between tabs
        // 1 and 2. The product is a float, so it cannot overflow an int.
        float tabWidth = getWidth() / (float) tabCount;
        int pageWidth = pager.getWidth() + pager.getPageMargin();
        // pageWidth is zero before the pager is laid out; the guard avoids dividing by zero and
        // pins the line to the left.
        float left = pageWidth > 0 ? scrollOffset * tabWidth / pageWidth : 0;
        int lineHeight = getResources().getDimensionPixelSize(R.dimen.title_indicator_line_height);
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
    }

    /**
     * Data for one scrolled tab: id, title, optional icon, tip flag and the fragment shown for it.
     */
    public static final class ScrolledTabInfo {
        public int id;
        public String title;
        public int iconRes;
        public boolean showTips;
        public Fragment fragment;

        public ScrolledTabInfo(int id, String title, Fragment fragment) {
            this.id = id;
            this.title = title;
            this.fragment = fragment;
        }
    }
}
