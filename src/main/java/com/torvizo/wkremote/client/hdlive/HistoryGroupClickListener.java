/*
 * Toggles a history channel row. An open group is collapsed, and a closed one is expanded from the
 * cached programme list when one exists. Otherwise the list is requested through LiveApi with the
 * owner's historyCallback, which expands the group once the data arrives. Each classify item's
 * isExpand flag is kept in step with the list so that the adapter redraws the row correctly.
 */
package com.torvizo.wkremote.client.hdlive;

import android.view.View;
import android.widget.ExpandableListView;

import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;
import com.torvizo.wkremote.client.api.LiveApi;

final class HistoryGroupClickListener implements ExpandableListView.OnGroupClickListener {

    final HistoryFragment owner;

    HistoryGroupClickListener(final HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onGroupClick(final ExpandableListView parent, View v, int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
            owner.classifyItems.get(groupPosition).isExpand = false;
            if (owner.adapter != null) {
                owner.adapter.notifyDataSetChanged();
            }
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(owner.getActivity(), "HD_LIVE_HISTORY_DETAILS");
            HDClassifyItem item = owner.classifyItems.get(groupPosition);
            if (owner.channelMap.containsKey(item.wkid)) {
                owner.classifyItems.get(groupPosition).isExpand = true;
                HistoryFragment.expandGroup(owner, groupPosition);
                if (owner.adapter != null) {
                    owner.adapter.notifyDataSetChanged();
                }
            } else {
                // Programme list not cached yet: load it, the callback expands the group
                HistoryFragment.setLoading(owner, true);
                LiveApi.getInstance(owner.getActivity()).loadLiveShow(item.wkid, owner.historyCallback);
            }
        }
        // Returning true consumes the click, so ExpandableListView does not toggle the group by
        // itself; every expand and collapse goes through this listener.
        return true;
    }
}
