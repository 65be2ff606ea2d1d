/*
 * Handles every click coming from GlobalSearchAdapter, choosing the action by the clicked view's
 * id and reading its data from the tag set during binding. Header links open the search sub page
 * for videos or apps. App, live and video rows open app details, start live playback or open video
 * details, and a source icon opens details for that source. The "more" source slot shows a popup
 * listing the remaining sources. Each action records an analytics event, and nothing happens once
 * the adapter's weakly held context is gone.
 */
package com.torvizo.wkremote.client.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.CommonUtils;
import com.torvizo.wkremote.client.appstore.AppDetailsActivity;
import com.torvizo.wkremote.client.search.result.LiveItem;
import com.torvizo.wkremote.client.search.result.VideoItem;
import com.torvizo.wkremote.client.video.VideoDetailsTabAct;
import com.torvizo.wkremote.client.video.VideoLauncher;

import java.util.List;

final class ResultClickListener implements View.OnClickListener {

    final GlobalSearchAdapter adapter;

    ResultClickListener(GlobalSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The context also starts screens and shows toasts; it must be an Activity, and a
        // FragmentActivity for live items, or the casts below throw.
        Context context = adapter.contextRef.get();
        if (context == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.global_search_item_more: {
                // The tag is the Integer 2 or 4 set on the header link: 2 opens the video sub
                // page, any other value the app sub page, started with request code 1.
                int type = Integer.parseInt(v.getTag().toString());
                Intent subIntent = new Intent(context, GlobalSearchSubActivity.class);
                if (type == 2) {
                    subIntent.putExtra("INTENT_KEY_SUB_PAGE_TYPE", "video");
                    MobclickAgent.onEvent(
                            context, "global_search_result_video_more"
                    );
                } else {
                    subIntent.putExtra("INTENT_KEY_SUB_PAGE_TYPE", "app");
                    MobclickAgent.onEvent(
                            context, "global_search_result_app_more"
                    );
                }
                ((Activity) context).startActivityForResult(subIntent, 1);
            } break;
            case R.id.global_search_app_layout: {
                GlobalSearchAdapter.AppViewHolder holder = (GlobalSearchAdapter.AppViewHolder) v.getTag();
                // Opens details only for an item with a package name, but the event is logged
                // either way.
                if (holder.item != null && !TextUtils.isEmpty(holder.item.packageName)) {
                    Intent intent = new Intent(context, AppDetailsActivity.class);
                    intent.putExtra("baoming", holder.item.packageName);
                    context.startActivity(intent);
                }
                MobclickAgent.onEvent(
                        context, "global_search_result_app"
                );
            } break;
            case R.id.global_search_item_live_layout: {
                GlobalSearchAdapter.LiveViewHolder holder = (GlobalSearchAdapter.LiveViewHolder) v.getTag();
                if (holder != null && holder.item != null) {
                    // The live item's intent data is launched with the support fragment manager,
                    // and a long toast names the channel.
                    FragmentActivity act = (FragmentActivity) context;
                    VideoLauncher launcher = VideoLauncher.getInstance();
                    FragmentManager fragmentManager = act.getSupportFragmentManager();
                    LiveItem live = holder.item;
                    launcher.launchFromJson(act, fragmentManager, live.intent, null);
                    Toast.makeText(context,
                            context.getString(R.string.lv_player_toast, holder.item.name),
                            Toast.LENGTH_LONG).show();
                }
                MobclickAgent.onEvent(context, "global_search_result_live_item");
            } break;
            case R.id.global_search_item_video_layout: {
                GlobalSearchAdapter.VideoViewHolder holder = (GlobalSearchAdapter.VideoViewHolder) v.getTag();
                // Opens details for the first source stored in the holder at bind time.
                if (holder.item != null) {
                    openVideoDetails(holder.item);
                }
                MobclickAgent.onEvent(context, "global_search_result_video_item");
            } break;
            case R.id.global_search_video_src_layout: {
                GlobalSearchAdapter.SourceViewHolder holder = (GlobalSearchAdapter.SourceViewHolder) v.getTag();
                if (holder.item != null) {
                    openVideoDetails(holder.item);
                }
                MobclickAgent.onEvent(context, "global_search_result_video_source");
            } break;
            case R.id.global_search_video_src_more_layout: {
                // A click inside the popup dismisses it first so it does not stay over the details
                // screen.
                if (adapter.sourceMorePopup != null && adapter.sourceMorePopup.isShowing()) {
                    adapter.sourceMorePopup.dismiss();
                }
                GlobalSearchAdapter.SourceViewHolder holder = (GlobalSearchAdapter.SourceViewHolder) v.getTag();
                if (holder.item != null) {
                    openVideoDetails(holder.item);
                }
                MobclickAgent.onEvent(context, "global_search_result_video_source");
            } break;
            case R.id.global_search_video_src_pic: {
                @SuppressWarnings("unchecked")
                List<VideoItem.PlaySource> items = (List<VideoItem.PlaySource>) v.getTag();
                // The popup and its adapter are built once and kept on the adapter, so later
                // clicks only swap the list. It is focusable and outside-touchable, and has a
                // non-null transparent background so a tap outside dismisses it.
                if (adapter.sourceMorePopup == null) {
                    View content = adapter.inflater.inflate(R.layout.global_search_source_more_list, null);
                    ListView sourceMore = (ListView) content.findViewById(R.id.global_search_more_listview);
                    adapter.sourceMoreAdapter = adapter.new SourceMoreAdapter();
                    sourceMore.setAdapter(adapter.sourceMoreAdapter);
                    adapter.sourceMorePopup = new PopupWindow(content,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    adapter.sourceMorePopup.setTouchable(true);
                    adapter.sourceMorePopup.setOutsideTouchable(true);
                    adapter.sourceMorePopup.setFocusable(true);
                    adapter.sourceMorePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Only sources from index 2 onward reach the popup list.
                adapter.sourceMoreAdapter.setItems(items);

                int tagsWidth = CommonUtils.dpToPx(context, 114.0F);
                // The popup is shifted left by 114 dp, minus half the icon's measured width, minus
                // 18 dp. Example: if dpToPx gives 228 and 36 and the icon measures 60 px, then
                // intv = 228 - 30 - 36 = 162, and the popup starts 162 px left of the icon.
                int intv = (tagsWidth - v.getMeasuredWidth() / 2 - CommonUtils.dpToPx(context, 18.0F));
                adapter.sourceMorePopup.showAsDropDown(v, -intv, 0);
                MobclickAgent.onEvent(context, "global_search_result_video_source_more");
            } break;
        }
    }

    /**
     * Re-reads the context because it may have been released, then passes the source's id, name,
     * cover, type and origin, tagged with srcpage "search".
     */
    private void openVideoDetails(VideoItem.PlaySource item) {
        Context context = adapter.contextRef.get();
        if (context != null) {
            Intent intent = new Intent(context, VideoDetailsTabAct.class);
            intent.putExtra("vid", item.videoId);
            intent.putExtra("itemname", item.itemName);
            intent.putExtra("pic", item.cover);
            intent.putExtra("type", item.videoType);
            intent.putExtra("from", item.source);
            intent.putExtra("srcpage", "search");
            context.startActivity(intent);
        }
    }
}
