/*
 * Handles the programme-history response for one channel. It parses the days and their programmes
 * into HDModel.Group lists, caches them in the owner's channelMap under the channel wkid, and then
 * expands that channel's row in the owner's list. HistoryGroupClickListener issues the request and
 * leaves the expanding to this callback, so once a wkid is cached, later clicks expand the row
 * without another request.
 */
package com.torvizo.wkremote.client.hdlive;

import com.torvizo.http.JsonCallback;
import com.torvizo.wkremote.client.DBEntityClass.HDClassifyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HistoryDataCallback extends JsonCallback {

    final HistoryFragment owner;

    HistoryDataCallback(final HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        // Responses that arrive after the fragment has left the resumed state are discarded, and
        // the loading indicator is left as it is.
        if (owner.isInResumedState()) {
            HistoryFragment.setLoading(owner, false);
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                String wkid = data.getString("wkid");
                // A wkid already in channelMap is reported as a load error rather than parsed
                // again, so a cached list is never overwritten here.
                if (owner.channelMap.containsKey(wkid)) {
                    HistoryFragment.showLoadError(owner);
                } else {
                    JSONArray groups = data.getJSONArray("jiemu_items");
                    List<HDModel.Group> groupList = new ArrayList<>();
                    HDModel.Group group;
                    for (int i = 0; i < groups.length(); i++) {
                        // A malformed day shows the load error, but parsing continues with the
                        // next day.
                        try {
                            JSONObject toDay = groups.getJSONObject(i);
                            group = new HDModel.Group();
                            group.time = toDay.getString("time");
                            JSONArray dayPrograms = toDay.getJSONArray("item");
                            for (int j = 0; j < dayPrograms.length(); j++) {
                                // A programme that lacks time or name is skipped silently.
                                try {
                                    HDModel.Program program = new HDModel.Program();
                                    program.time = dayPrograms.getJSONObject(j).getString("time");
                                    program.name = dayPrograms.getJSONObject(j).getString("name");
                                    group.items.add(program);
                                } catch (JSONException ignored) {
                                }
                            }
                            // Days without any valid programme are dropped, so every cached group
                            // has at least one item.
                            if (group.items.size() > 0) {
                                groupList.add(group);
                            }
                        } catch (JSONException e) {
                            HistoryFragment.showLoadError(owner);
                        }
                    }
                    // Cached even when the list is empty, so from now on the wkid counts as
                    // loaded.
                    owner.channelMap.put(wkid, groupList);
                    int position = -1;
                    // There is no break, so if several items share the wkid the last match wins;
                    // -1 means the channel is not in the list, and nothing expands.
                    for (int index = 0; index < owner.classifyItems.size(); index++) {
                        if (owner.classifyItems.get(index).wkid.equals(wkid)) {
                            position = index;
                        }
                    }
                    if (position != -1) {
                        owner.classifyItems.get(position).isExpand = true;
                        HistoryFragment.expandGroup(owner, position);
                        if (owner.adapter != null) {
                            owner.adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                HistoryFragment.showLoadError(owner);
            }
        }
    }

    @Override
    public final void onFailure(String s) {
        // Unlike onSuccess, this clears the spinner and shows the error whether or not the
        // fragment is resumed.
        HistoryFragment.setLoading(owner, false);
        HistoryFragment.showLoadError(owner);
    }
}
