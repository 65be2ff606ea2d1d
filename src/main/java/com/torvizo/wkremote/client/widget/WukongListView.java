/*
 * ListView whose height is measured against an AT_MOST limit far larger than any the parent would
 * give.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 *
 * 重写ListView，以全部条目的高度进行测量
 *
 *
 */
public class WukongListView extends ListView {

    public WukongListView(Context context) {
        super(context);
    }

    public WukongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WukongListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in its low 30 bits, so MAX_VALUE >> 2 is the largest size
        // that fits beside the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
