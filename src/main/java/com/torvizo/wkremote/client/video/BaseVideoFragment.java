package com.torvizo.wkremote.client.video;

/**
 * Fragment of the video tab; its title is the page name reported to Umeng.
 */
public abstract class BaseVideoFragment extends BaseFragment {

    public abstract String getFragmentTitle();

    @Override
    public String getPageName() {
        // The page name follows the title, so renaming a tab changes what is reported.
        return getFragmentTitle();
    }
}
