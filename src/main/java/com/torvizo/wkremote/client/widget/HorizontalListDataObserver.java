/*
 * Forwards adapter data events to a HorizontalListView. onChanged marks the data as changed, while
 * onInvalidated resets the list instead. Both clear the cached item widths, release any pressed
 * child, then invalidate and request layout so the list redraws and is measured again.
 */
package com.torvizo.wkremote.client.widget;

import android.database.DataSetObserver;

/**
 * 水平列表数据的观察者
 */
final class HorizontalListDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListDataObserver(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override
    public final void onChanged() {
        HorizontalListView.markDataChanged(this.listView);
        HorizontalListView.clearItemWidths(this.listView);
        this.listView.unpressTouchedChild();
        this.listView.invalidate();
        this.listView.requestLayout();
    }

    @Override
    public final void onInvalidated() {
        HorizontalListView.clearItemWidths(this.listView);
        this.listView.unpressTouchedChild();
        this.listView.reset();
        this.listView.invalidate();
        this.listView.requestLayout();
    }
}
