/*
 * Hosts the live-broadcast screen: a ViewPager with a history tab and an all-channels tab,
 * labelled by a tab strip. On each resume the fragment registers on the EventBus and requests the
 * channel list, and ChannelListCallback posts the parsed list back on that bus; onPause
 * unregisters. When the fragment becomes visible, it adjusts the host MainActivity2 toolbar
 * buttons and may jump to a tab index passed in the activity intent.
 */
package com.torvizo.wkremote.client.hdlive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.torvizo.http.JsonCallback;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.LiveApi;
import com.torvizo.wkremote.client.video.BaseFragment;
import com.torvizo.wkremote.client.video.FragmentTabPagerAdapter;

public final class LiveBroadcastTabFragment extends BaseFragment {

    /**
     * The order matches createFragment, with index 0 for history and 1 for all channels, and the
     * array length sets the page count.
     */
    public int[] tabTitles = new int[]{
            R.string.lv_channel_history_title,
            R.string.lv_channel_all_classify
    };
    public boolean tabsReady = false;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Created once per fragment instance and reused on every resume.
     */
    private JsonCallback channelCallback = new ChannelListCallback(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dblive_main_activity, container, false);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.dblive_pager_tab);
        viewPager = (ViewPager) view.findViewById(R.id.dblive_pager);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keep the fragment on the bus only while it
        // is resumed, which is when the ChannelList posted after the load below can arrive.
        com.torvizo.wkremote.client.event.EventBus.getInstance().register(this);
        // The list is reloaded on every resume, not only the first one.
        LiveApi.getInstance(getActivity()).loadChannelShow(channelCallback);
    }

    @Override
    public final void onPause() {
        super.onPause();
        com.torvizo.wkremote.client.event.EventBus.getInstance().unregister(this);
    }

    @Override
    public final String getPageName() {
        return "LiveBroadcastTabFragment";
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The views are released here, which is why setUserVisibleHint checks viewPager for null:
        // it can run while no view exists.
        viewPager = null;
        tabStrip = null;
    }

    public final class TabPagerAdapter extends FragmentTabPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = HistoryFragment.newInstance();
                    break;
                case 1:
                    fragment = ChannelListFragment.newInstance("");
                    break;
                // Reached only if tabTitles grows beyond two entries; the blank Fragment keeps the
                // result non-null.
                default:
                    fragment = new Fragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity is null while the fragment is detached, and setUserVisibleHint can be called
        // then, so both blocks below guard on m2a.
        MainActivity2 m2a = (MainActivity2) getActivity();
        if (m2a != null) {
            m2a.modeSelectRedPoint.setVisibility(View.GONE);
            if (isVisibleToUser) {
                // The search button is hidden only when the fragment becomes visible; in either
                // case both buttons are then passed to the activity's isShowSearchBtn and
                // isShowHistoryBtn.
                m2a.videoSearchButton.setVisibility(View.GONE);
            }
            m2a.isShowSearchBtn(m2a.videoSearchButton);
            m2a.isShowHistoryBtn(m2a.videoHistoryLayout);
        }
        if (isVisibleToUser && m2a != null) {
            // The default of -1 means no tab was requested; for example, CURRENT_TAB_INDEX 1 opens
            // the all-channels tab. Before onCreateView the pager is null, and the request is
            // ignored.
            int tabIndex = getActivity().getIntent().getIntExtra("CURRENT_TAB_INDEX", -1);
            if (tabIndex >= 0) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(tabIndex);
                }
            }
        }
    }
}
