/*
 * Lets a HorizontalListView schedule a layout request as a Runnable; running it only calls
 * requestLayout on that list.
 */
package com.torvizo.wkremote.client.widget;

/**
 * 水平列表布置的调度器，用于重新布置列表
 */
final class HorizontalListLayoutRunnable implements Runnable {
    final HorizontalListView listView;

    HorizontalListLayoutRunnable(HorizontalListView horizontalListView) {
        this.listView = horizontalListView;
    }

    @Override
    public final void run() {
        this.listView.requestLayout();
    }
}
