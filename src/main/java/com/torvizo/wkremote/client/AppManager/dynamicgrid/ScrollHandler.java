/*
 * Scroll listener installed by DynamicGridView. It keeps the dragged cell hidden as children
 * scroll and mirrors the scroll state into the grid. When scrolling settles, it either repeats an
 * auto-scroll step or completes a drop that finishDrag deferred. It always forwards to the
 * caller's scroll listener.
 */
package com.torvizo.wkremote.client.AppManager.dynamicgrid;

import android.view.View;
import android.widget.AbsListView;

final class ScrollHandler implements AbsListView.OnScrollListener {
    final DynamicGridView grid;
    private int visibleCount;
    private int lastScrollState;

    ScrollHandler(DynamicGridView grid) {
        this.grid = grid;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // visibleCount gates onScrollStateChanged, so nothing resumes until an onScroll has
        // reported visible items.
        visibleCount = visibleItemCount;
        // Make every visible child visible again
        for (int i = 0; i < visibleItemCount; i++) {
            View child = grid.getChildAt(i);
            if (child != null) {
                child.setVisibility(View.VISIBLE);
            }
        }
        // Keep the dragged item hidden
        final View dragView = grid.findViewByItemId(grid.dragItemId);
        if (dragView != null) {
            dragView.setVisibility(View.INVISIBLE);
        }
        if (grid.userScrollListener != null) {
            grid.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        lastScrollState = scrollState;
        // finishDrag reads grid.scrollState to decide whether a drop must wait.
        grid.scrollState = scrollState;
        if (visibleCount > 0) {
            if (lastScrollState == SCROLL_STATE_IDLE) {
                // At idle, an active edge drag scrolls another step, which brings this back until
                // the edge condition fails; otherwise a deferred drop is completed.
                if (grid.dragging && grid.autoScrolling) {
                    grid.autoScroll();
                } else if (grid.pendingDrop) {
                    grid.finishDrag();
                }
            }
        }
        if (grid.userScrollListener != null) {
            grid.userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
