/*
 * Keeps a PushScreenMediaActivity in step with its pager. When a page change starts, it stores the
 * current page as initPosition, updates the right button for that item's mimeType and sends
 * previews around it. On each position change it updates the title.
 */
package com.torvizo.wkremote.client.pushscreen;

import com.torvizo.wkremote.client.pushscreen.MediaFolder.MediaItem;
import com.torvizo.wkremote.client.widget.OrientationViewPager;

final class PageChangeListener implements OrientationViewPager.ChangeViewCallback {
    final PushScreenMediaActivity activity;

    PageChangeListener(final PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartChange() {
        if (activity.viewPager != null && activity.folder != null && activity.folder.items != null) {
            int position = activity.viewPager.getCurrentItem();
            // Guards against a pager position outside the folder items, such as index 5 in a
            // 5-item list.
            if (activity.folder.items.size() > position) {
                activity.initPosition = position;
                MediaItem item = activity.folder.items.get(position);
                activity.updateRightButtonVisibility(item.mimeType);
                // 发送预览信息
                PushPreviewHelper.sendPreviewWindow(
                        activity, activity.folder.items, position, activity.mediaLoadListener);
            }
        }
    }

    @Override
    public final void onChangePosition(final int position) {
        activity.updateTitle(position);
    }
}
