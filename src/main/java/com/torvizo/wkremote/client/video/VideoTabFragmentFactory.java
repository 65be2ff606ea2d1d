package com.torvizo.wkremote.client.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Makes the page of the video tab's category at a position.
 */
final class VideoTabFragmentFactory {

    /**
     * Arguments survive the fragment being recreated; the page gets its category index under the
     * key "position".
     */
    static Fragment create(int position) {
        VideoChannelFragment fragment = new VideoChannelFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
