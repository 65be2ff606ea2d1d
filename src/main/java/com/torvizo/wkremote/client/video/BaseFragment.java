package com.torvizo.wkremote.client.video;

import com.umeng.analytics.MobclickAgent;

/**
 * Fragment reported to Umeng as a page, under the name getPageName gives, while it is resumed.
 */
public abstract class BaseFragment extends android.support.v4.app.BaseFragment {

    public abstract String getPageName();

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are reported under getPageName, so it must give the same name on resume
        // and on pause.
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}
