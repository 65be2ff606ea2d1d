package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when its last row comes into view. loading is set here and
 * cleared by the caller once the page has arrived; load status 0 means there is nothing more.
 */
public final class BottomLoadListView extends ListView implements AbsListView.OnScrollListener {
    public boolean loading = false;
    /**
     * Starts at 1 so that the first scroll to the bottom can load a page.
     */
    private int loadStatus = 1;
    private LoadMoreCallback loadListener;

    public BottomLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(LoadMoreCallback listener) {
        loadListener = listener;
    }

    public void setLoadStatus(int status) {
        loadStatus = status;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This also fires when all rows fit on screen, because first + visible then reaches the
        // total; for example, 3 + 7 >= 10.
        if (!loading && loadStatus != 0 && loadListener != null && getAdapter() != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call so further scroll events do not ask for the same page again. If
            // the caller never clears it, no more pages load.
            loading = true;
            loadListener.onLoadMore();
        }
    }

    public interface LoadMoreCallback {
        void onLoadMore();
    }
}
