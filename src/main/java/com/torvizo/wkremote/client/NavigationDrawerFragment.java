/*
 * Builds the drawer view, which is a pager of button pages with a row of page points kept in step
 * with the pager. The activity that hosts it must implement NavigationDrawerCallbacks. The link to
 * that activity lives only from attach to detach, and clicks on the rows go through it.
 */
package com.torvizo.wkremote.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.ir.MenuItems;
import com.torvizo.wkremote.client.widget.DrawerMenuFragment;
import com.torvizo.wkremote.client.widget.PageIndicator;

import java.util.List;

/**
 * The main screen's right drawer: the pages of drawer buttons (DrawerMenuFragment, eight a page)
 * with their page points, then the settings, about, feedback, share and achievement rows. The
 * rows other than settings go to the activity as their view ids.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int viewId);
    }

    private NavigationDrawerCallbacks callbacks;
    PageIndicator pageIndicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the hosting activity does not implement
        // NavigationDrawerCallbacks.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field stops onClick from calling into an activity that is no longer
        // attached.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The pages share one list from which DrawerMenuFragment drops the entries the cloud
        // hides, so the count is taken from the same filtered list.
        List<String> removed = RemoteConfig.getInstance().getDrawerItems();
        // A null list from the config means nothing is hidden, so every item is counted.
        int count = 0;
        for (MenuItems.MenuItem2 item : MenuItems.items) {
            if (removed == null || !removed.contains(item.label)) {
                count++;
            }
        }
        // This is the ceiling of count divided by eight, with at least one page. For example, 17
        // items give (17+7)/8 = 3 pages, and 0 items give max(1, 0) = 1, so the pager and the
        // points are never empty.
        int pages = Math.max(1, (count + 7) / 8);
        ViewPager pager = (ViewPager) root.findViewById(R.id.drawer_menu_pager);
        // The pages are fragments nested in this fragment, so they need the child fragment
        // manager.
        pager.setAdapter(new MenuPagerAdapter(getChildFragmentManager(), pages));
        pageIndicator = new PageIndicator(getActivity(), (LinearLayout) root.findViewById(R.id.drawer_menu_points), pages);
        // The pager starts on page 0, so the matching point is selected by hand. onPageSelected
        // only fires on a later change.
        pageIndicator.selectPoint(0);
        // PointChangeListener reads pageIndicator, so the indicator must be created before this
        // listener can fire.
        pager.setOnPageChangeListener(new PointChangeListener(this));
        root.findViewById(R.id.drawer_setting).setOnClickListener(this);
        root.findViewById(R.id.drawer_about).setOnClickListener(this);
        root.findViewById(R.id.feedback).setOnClickListener(this);
        root.findViewById(R.id.share).setOnClickListener(this);
        root.findViewById(R.id.achievement).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Settings are opened here directly. The other four rows are forwarded to the activity by
        // their view id.
        if (v.getId() == R.id.drawer_setting) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (callbacks != null) {
            // After onDetach the callbacks are null, so the click is dropped.
            callbacks.onNavigationItemSelected(v.getId());
        }
    }

    static final class MenuPagerAdapter extends FragmentPagerAdapter {
        final int pages;

        MenuPagerAdapter(FragmentManager fm, int pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own index and the total page count, so it can choose its own
            // slice of up to eight entries.
            return DrawerMenuFragment.newInstance(position, pages);
        }

        @Override
        public int getCount() {
            // This must match the pages value used for the point count, or the pager and the
            // points would disagree.
            return pages;
        }
    }

    static final class PointChangeListener extends ViewPager.SimpleOnPageChangeListener {
        final NavigationDrawerFragment fragment;

        PointChangeListener(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageSelected(int position) {
            fragment.pageIndicator.selectPoint(position);
        }
    }
}
