package com.torvizo.wkremote.client.video;

import android.view.View;
import android.view.animation.Animation;

import com.torvizo.wkremote.client.Control.RemoteControlHelper;

final class ControlAnimationListener implements Animation.AnimationListener {

    final VideoDetailsTabAct activity;

    ControlAnimationListener(VideoDetailsTabAct activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Once the animation ends and the activity is still resumed, the play view is hidden (8 is
        // View.GONE) and the mini remote is started.
        if (activity.resumed7) {
            if (activity.playAniView != null) {
                activity.playAniView.setVisibility(View.GONE);
            }
            RemoteControlHelper.getInstance(activity).start();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
