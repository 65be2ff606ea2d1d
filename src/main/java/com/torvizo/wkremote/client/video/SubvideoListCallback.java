/*
 * Fills SubvideoListActivity's grid from the "items" array of an API reply, building a fresh list
 * and a new adapter for each response. Replies that arrive while the activity is not resumed are
 * dropped, and a request failure shows a retry toast.
 */
package com.torvizo.wkremote.client.video;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.ApiBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SubvideoListCallback implements ApiBase.ResponseListener {
	final SubvideoListActivity activity;

	SubvideoListCallback(SubvideoListActivity subvideoListActivity) {
		activity = subvideoListActivity;
	}

	@Override
	public final void onObject(JSONObject json) {
		if (activity.resumed) {
			try {
				// The list is replaced before parsing, so a reply without "items" leaves it empty
				// and sets no adapter.
				activity.videos = new ArrayList<VideoData.SubvideoItem>();
				JSONArray items = json.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					try {
						JSONObject item = items.getJSONObject(i);
						VideoData.SubvideoItem subvideo = new VideoData.SubvideoItem(item);
						activity.videos.add(subvideo);
					} catch (JSONException e) {
						// A malformed entry is skipped and the remaining entries are still added.
						continue;
					}
				}
				activity.adapter = activity.new VideoAdapter();
				activity.gridView.setAdapter(activity.adapter);
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public final void onArray(JSONArray jsonobject) {
	}

	@Override
	public final void onFailure(Throwable e) {
		activity.showToast(activity.getString(R.string.txt_request_data_failed_retry));
	}
	
}
