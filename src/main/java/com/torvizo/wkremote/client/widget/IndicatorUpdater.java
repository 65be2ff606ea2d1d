package com.torvizo.wkremote.client.widget;

import android.view.ViewGroup;

/**
 * Sizes the indicator to one tab's width once the tabs are laid out.
 */
final class IndicatorUpdater implements Runnable {
    final TabGroup tabGroup;

    IndicatorUpdater(TabGroup tabGroup) {
        this.tabGroup = tabGroup;
    }

    @Override
    public final void run() {
        // Skipped when there are no tabs, which also avoids dividing by zero.
        if (tabGroup.indicator != null && tabGroup.getChildCount() > 0) {
            ViewGroup.LayoutParams params = tabGroup.indicator.getLayoutParams();
            // Integer division gives equal widths and drops the remainder; for example, 1080 px
            // over 4 tabs gives 270, and over 7 gives 154.
            params.width = tabGroup.getWidth() / tabGroup.getChildCount();
            tabGroup.indicator.setLayoutParams(params);
        }
    }
}
