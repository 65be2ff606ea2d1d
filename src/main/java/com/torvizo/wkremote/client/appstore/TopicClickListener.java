/*
 * Handles a tap on the app list's topic header, reading the topic from the view's tag. Link type 1
 * opens the topic's URL as a website; any other type opens the category screen with the topic's
 * key, name and statistics value.
 */
package com.torvizo.wkremote.client.appstore;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.ad.AdUtil;

final class TopicClickListener implements View.OnClickListener {
    final AppListFragment fragment;

    TopicClickListener(AppListFragment appListFragment) {
        fragment = appListFragment;
    }

    @Override
    public final void onClick(View v) {
        com.umeng.analytics.MobclickAgent.onEvent(fragment.getActivity(), "appstore_topic_click");
        AppStoreAppInfo topicInfo = (AppStoreAppInfo) v.getTag();
        if (topicInfo.linkType == 1) {
            // open website
            AdUtil.openWebsite(fragment.getActivity(), topicInfo.url);
        } else {
            // open classify page
            Intent intent = new Intent(fragment.getActivity(), AppStoreClassifyItem.class);
            // Falls back to key 0 when type is null or not an integer, for example "abc".
            int key = 0;
            try {
                key = Integer.parseInt(topicInfo.type);
            } catch (Exception ee) {
            }
            intent.putExtra("app_classify_key", key);
            intent.putExtra("app_classify_TITLE", topicInfo.name);
            intent.putExtra("app_classify_STAT", topicInfo.statistics);
            fragment.startActivity(intent);
        }
    }
}
