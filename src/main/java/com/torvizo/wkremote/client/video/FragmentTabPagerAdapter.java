package com.torvizo.wkremote.client.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter of a tab strip; each subclass makes the page fragment for a position.
 */
public abstract class FragmentTabPagerAdapter extends FragmentPagerAdapter {

    public FragmentTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment createFragment(int position);

    @Override
    public Fragment getItem(int position) {
        // The pager calls getItem only when it has no fragment for the position, so createFragment
        // must return a new fragment each time.
        return createFragment(position);
    }
}
