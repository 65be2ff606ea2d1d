/*
 * Base fragment for a ViewPager of tabs with a TitleIndicator strip above it. Subclasses fill
 * tabInfos in initTabs and return the tab to open first. onCreateView then wires a TabPagerAdapter
 * over that list and builds one title view per tab inside the indicator. As the pager moves, this
 * fragment, acting as page listener, feeds the indicator its scroll offset and selected tab.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.TitleIndicator.ScrolledTabInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class TitledTabFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	protected TabPagerAdapter adapter = null;

	/**
	 * Shared by reference with the adapter and the indicator; filled only by initTabs.
	 */
	private List<ScrolledTabInfo> tabInfos = new ArrayList<TitleIndicator.ScrolledTabInfo>();

	/**
	 * Index of the selected tab: first returned by initTabs, then updated on every page selection.
	 */
	private int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected ViewPager pager;

	protected TitleIndicator indicator;

	private int savedTab = -1;

	/**
	 * Subclasses add one ScrolledTabInfo per tab to the given empty list and return the index of
	 * the tab to show first.
	 */
	public abstract int initTabs(List<ScrolledTabInfo> tabInfos);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.titled_fragment_tab, container,
				false);
		if (root != null) {
			pager = (ViewPager) root.findViewById(R.id.pager);
			indicator = (TitleIndicator) root.findViewById(R.id.pagerindicator);
		}
		// initTabs runs only while the list is empty. A second onCreateView without onDestroyView
		// therefore reuses the existing tabs and keeps currentTab.
		if (tabInfos.size() == 0) {
			currentTab = initTabs(tabInfos);
		}
		if (pager != null) {
			adapter = new TabPagerAdapter(getActivity(),
					getChildFragmentManager(), tabInfos);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(this);
		}
		if (indicator != null) {
			// The indicator is rebuilt from scratch each time: old tab views are removed and tab
			// numbering restarts at 0.
			indicator.removeAllViews();
			indicator.pager = pager;
			indicator.tabs = tabInfos;
			indicator.tabCount = tabInfos.size();
			indicator.nextTabId = 0;
			for (int i = 0; i < indicator.tabCount; i++) {
				// Each field falls back when indicator.tabs has no entry at i: the title becomes
				// "title i", with no icon and no tips.
				String defaultTitle = "title " + i;
				String title = indicator.tabs != null && indicator.tabs.size() > i
						? indicator.tabs.get(i).title : defaultTitle;
				int iconRes;
				if (indicator.tabs != null && indicator.tabs.size() > i) {
					iconRes = indicator.tabs.get(i).iconRes;
				} else {
					iconRes = 0;
				}
				boolean showTips = indicator.tabs != null && indicator.tabs.size() > i
						? indicator.tabs.get(i).showTips : false;
				View tabView;
				// The first two tabs use title_flow_indicator and the rest use
				// title_flow_indicator_v2.
				if (i < 2) {
					tabView = indicator.inflater.inflate(R.layout.title_flow_indicator, indicator, false);
				} else {
					tabView = indicator.inflater.inflate(R.layout.title_flow_indicator_v2, indicator, false);
				}
				TextView titleView = (TextView) tabView.findViewById(R.id.tab_title);
				ImageView tipsView = (ImageView) tabView.findViewById(R.id.tab_title_tips);
				if (indicator.textColor != null) {
					titleView.setTextColor(indicator.textColor);
				}
				// A positive textSize overrides the layout's size, and textColor is applied only
				// when it is set.
				if (indicator.textSize > 0.0F) {
					titleView.setTextSize(0, indicator.textSize);
				}
				titleView.setText(title);
				// The icon, if any, is placed above the title.
				if (iconRes > 0) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
				}
				if (showTips) {
					tipsView.setVisibility(View.VISIBLE);
				} else {
					tipsView.setVisibility(View.GONE);
				}
				// 标签 id 从 0xFFFF00 开始依次编号
				tabView.setId(16776960 + indicator.nextTabId++);
				// The indicator is the click listener for every tab view.
				tabView.setOnClickListener(indicator);
				((LinearLayout.LayoutParams) tabView.getLayoutParams()).gravity = 16;
				indicator.addView(tabView);
			}
			// Highlights the starting tab once all tab views exist.
			indicator.setCurrentTab(currentTab);
			indicator.invalidate();
		}
		savedTab = currentTab;
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Views and adapter are dropped; clearing tabInfos is what makes the next onCreateView
		// call initTabs again.
		pager = null;
		indicator = null;
		adapter = null;
		tabInfos.clear();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Converts page index plus offset into pixels. Example: width 1080, margin 0, position 2
		// and offset 300 give (1080 + 0) * 2 + 300 = 2460. This needs pager and indicator to be
		// set, so it only works while the view exists.
		TitleIndicator titleIndicator = indicator;
		titleIndicator.scrollOffset = (pager.getWidth() + pager.getPageMargin()) * position
				+ positionOffsetPixels;
		titleIndicator.invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		indicator.selectTab(position);
		currentTab = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// savedTab is refreshed only once scrolling stops, so it holds the last settled tab.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			savedTab = currentTab;
		}
	}

	/**
	 * Pages come straight from the fragments stored in each ScrolledTabInfo, so the adapter
	 * creates none itself.
	 */
	public final class TabPagerAdapter extends FragmentPagerAdapter {
		List<ScrolledTabInfo> tabInfos = null;

		Context context = null;

		public TabPagerAdapter(Context context, FragmentManager faManager,
				List<ScrolledTabInfo> tabInfos) {
			super(faManager);
			this.tabInfos = tabInfos;
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Returns null for a position past the end of the list or for a null entry.
			if (tabInfos != null && position < tabInfos.size()) {
				ScrolledTabInfo info = tabInfos.get(position);
				if (info != null) {
					fragment = info.fragment;
				}
			}
			return fragment;

		}

		@Override
		public int getItemPosition(Object object) {
			// With POSITION_NONE, the pager treats every page as removed on notifyDataSetChanged
			// and asks for it again.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Zero when there is no list or it is empty.
			return (tabInfos != null && tabInfos.size() > 0) ? tabInfos.size()
					: 0;
		}

	}
}
