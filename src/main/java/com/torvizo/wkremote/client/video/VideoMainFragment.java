/*
 * Main video tab that shows a loading view until the category list arrives, then builds a tabbed
 * pager with one page per category. On resume it registers on the event bus. It then either
 * reposts a refresh event, when the cached categories match the configured channel name, or asks
 * the API to load them. The refresh handler rebuilds the pager when needed and restores the last
 * selected page. While registered, it also listens for playback heartbeats and shows a tappable
 * bar that opens the control panel for the video currently playing.
 */
package com.torvizo.wkremote.client.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.api.DianboApi;
import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.event.EventBus;
import com.torvizo.wkremote.client.video.player.VideoControlInfo;
import com.torvizo.wkremote.client.video.player.VideoHistory;
import com.torvizo.wkremote.client.video.player.VideoPlayState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoMainFragment extends BaseVideoFragment implements View.OnClickListener {

	/**
	 * Saved in onPause and reselected on every refresh, so returning to the tab keeps the same
	 * page.
	 */
	private int currentPage = 0;
	/**
	 * Set in onCreateView, so the first refresh after a new view always builds a pager for the new
	 * ViewPager.
	 */
	private boolean needsRefresh;
	private LinearLayout loadingLayout;
	private RelativeLayout mainLayout;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * On each rebuild these are pointed at the shared VideoCategories lists rather than copied.
	 * The adapter reads tabTitles for both its titles and its count.
	 */
	public List<String> tabTitles = new ArrayList<String>();
	public List<String> tabSubtitles = new ArrayList<String>();
	public Map<String, Integer> tabIndexMap = new HashMap<String, Integer>();
	private VideoPagerAdapter pagerAdapter;
	/**
	 * 去播放控制
	 */
	private View controlLayout;
	private TextView controlText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflater.inflate(R.layout.fragment_video_main, container, false);
		loadingLayout = (LinearLayout) layout.findViewById(R.id.ll_loading_progressbar);
		mainLayout = (RelativeLayout) layout.findViewById(R.id.rl_video_main);
		tabStrip = (PagerSlidingTabStrip) layout.findViewById(R.id.video_pager_tab);
		viewPager = (ViewPager) layout.findViewById(R.id.video_pager);
		tabStrip.setOnPageChangeListener(new PageChangeListener(this));
		controlLayout = layout.findViewById(R.id.video_control_layout1);
		controlText = (TextView) controlLayout.findViewById(R.id.control_video_context);
		// The control bar stays hidden until a heartbeat reports a playing video with a name.
		controlLayout.setVisibility(View.GONE);
		setLoadingVisible(true);
		needsRefresh = true;
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views are released here. The bus is already unregistered in onPause, so the handlers
		// that use these views do not run after this point.
		loadingLayout = null;
		mainLayout = null;
		tabStrip = null;
		viewPager = null;
		controlLayout = null;
		controlText = null;
		pagerAdapter = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Refresh and heartbeat events are handled only between onResume and onPause.
		EventBus.getInstance().unregister(this);
		// The bar is hidden on pause and shown again only by the next qualifying heartbeat.
		controlLayout.setVisibility(View.GONE);
		if (viewPager != null)
			currentPage = viewPager.getCurrentItem();
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getInstance().register(this);
		VideoHistory.getInstance().loadHistory();
		VideoCategories categories = VideoCategories.getInstance();
		FragmentActivity activity = getActivity();
		String title = RemoteConfig.getInstance().getVideoChannelName();
		// Cached categories are reused only when the channel name is non-empty and equals the name
		// they were loaded for, and the list is non-empty. A true RefreshEvent is then posted for
		// videoMainRefresh.
		if (!TextUtils.isEmpty(title) && title.equals(categories.title) && categories.categories != null && !categories.categories.isEmpty()) {
			EventBus.getInstance().post(new VideoCategories.RefreshEvent(true));
		} else {
			// The title is recorded before loading, so the next resume can recognise the cached
			// list.
			categories.title = title;
			// A single callback is created on first use and reused for later loads.
			if (categories.callback == null) {
				categories.callback = categories.new CategoriesCallback();
			}
			DianboApi.getInstance(activity);
			DianboApi.loadMain(title, categories.callback);
		}
	}

	@com.squareup.otto.Subscribe
	public void videoMainRefresh(VideoCategories.RefreshEvent event) {
		// The pager is rebuilt when the view is new or the event carries false. For example,
		// resuming over an existing view with a matching cache posts true while needsRefresh is
		// false, so the adapter is kept and only the page is reselected.
		if (needsRefresh || (event != null && !event.flag)) {
			tabTitles = VideoCategories.getInstance().names;
			tabSubtitles = VideoCategories.getInstance().ids;
			tabIndexMap = VideoCategories.getInstance().pageNumbers;
			// The adapter uses the child fragment manager, so category pages are children of this
			// fragment.
			pagerAdapter = new VideoPagerAdapter(getChildFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabStrip.setViewPager(viewPager);
			needsRefresh = false;
		}
		// selectPage skips a saved page beyond the new count. For example, page 5 with 3
		// categories leaves the pager on its current item.
		selectPage(currentPage);
		setLoadingVisible(false);
	}

	private void setLoadingVisible(boolean visible) {
		if (loadingLayout != null && mainLayout != null) {
			if (visible) {
				loadingLayout.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
			} else {
				loadingLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	public void selectPage(int page) {
		if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > page)
			viewPager.setCurrentItem(page);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		MainActivity2 activity = (MainActivity2) getActivity();
		// Before the fragment is attached getActivity is null, and the toolbar is left untouched.
		if (activity != null) {
			activity.modeSelectRedPoint.setVisibility(View.GONE);
			if (isVisibleToUser) {
				if (activity.videoHistoryRedPoint != null) {
					SharedPreferences pref = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
					boolean needShowRed = pref != null ? pref.getBoolean("icon_video_history", false) : false;
					if (needShowRed) {
						activity.videoHistoryRedPoint.setVisibility(View.VISIBLE);
					}
				}
			} else {
				activity.videoSearchButton.setVisibility(View.GONE);
				activity.videoHistoryRedPoint.setVisibility(View.GONE);
			}
			// These run after both branches, so the activity's own checks decide the final state
			// of the search and history buttons.
			activity.isShowSearchBtn(activity.videoSearchButton);
			activity.isShowHistoryBtn(activity.videoHistoryLayout);
		}
	}

	@Override
	public String getFragmentTitle() {
		return "VideoFragment";
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isSaveState", true);
	}

	@com.squareup.otto.Subscribe
	public void onMoreTvHeartbeat(VideoControlInfo videoinfo) {
		// Heartbeats act only when playState is 1 and the VIDEO_CONTROL_USABLE config is 1, with 1
		// as the default. Other heartbeats leave the bar as it was.
		if (videoinfo.playState == 1 && PreferenceUtil.getConfigInt(getActivity(), "VIDEO_CONTROL_USABLE", 1) == 1) {
			controlLayout.setOnClickListener(null);
			// With a name, the bar shows the prefix string plus the name, rendered as HTML, and
			// stores the heartbeat as its tag for onClick. Without a name, it is hidden with no
			// listener.
			if (videoinfo.playState == 1 && !TextUtils.isEmpty(videoinfo.videoName)) {
				String visibleText = getString(R.string.control_video_current_player);
				String html = visibleText + videoinfo.videoName;
				controlText.setText(Html.fromHtml(html));
				controlLayout.setVisibility(View.VISIBLE);
				controlLayout.setOnClickListener(this);
				controlLayout.setTag(videoinfo);
			} else {
				controlLayout.setVisibility(View.GONE);
				controlLayout.setVisibility(View.GONE);
				controlLayout.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_control_layout1:
			try {
				// The tag is the latest VideoControlInfo stored by onMoreTvHeartbeat. The panel
				// opens only if that info has a video id, and any exception here is swallowed.
				VideoControlInfo video = (VideoControlInfo) v.getTag();
				if (video != null && !TextUtils.isEmpty(video.videoId)) {
					VideoPlayState.getInstance().openControlPanel(getActivity(), video);
					// 友盟
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "control_panel_in_video_control");
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Reads the fragment's tabTitles on every call, so it follows whatever list the last rebuild
	 * assigned. Pages are created by VideoTabFragmentFactory from the position alone.
	 */
	public final class VideoPagerAdapter extends FragmentTabPagerAdapter {
		public VideoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the end get a null title rather than an exception.
			if (tabTitles != null && tabTitles.size() > position) {
				return tabTitles.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return tabTitles != null ? tabTitles.size() : 0;
		}

		@Override
		public Fragment createFragment(int position) {
			return VideoTabFragmentFactory.create(position);
		}

	}
}
