/*
 * Holds one listener that is shared by all the action bar buttons and picks the action by view id.
 * Each branch calls back into the shared activity fields and methods, such as the drawer, the red
 * points, the preferences and the device list.
 */
package com.torvizo.wkremote.client;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.torvizo.wkremote.client.Util.PreferenceUtils;
import com.torvizo.wkremote.client.search.GlobalSearchMainActivity;
import com.torvizo.wkremote.client.video.VideoHistoryActivity;

/**
 * The five buttons of the main screen's action bar: the drawer, the remote's mode popup, the
 * device list (the title), the search (request 5) and the watch history.
 */
final class MenuClickListener implements View.OnClickListener {
    final MainActivity2 activity;

    MenuClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_open_drawer:
                // This works as a toggle. The red point is hidden and the preference is marked
                // only when the drawer is opened, not when it is closed.
                if (activity.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    activity.drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    activity.drawerLayout.openDrawer(Gravity.RIGHT);
                    activity.drawerRedPoint.setVisibility(View.GONE);
                    PreferenceUtils.putMenuOpenDrawer(activity.preferences);
                }
                break;
            case R.id.menu_mode_select:
                // The key is used as spelled. The red point is hidden and marked as shown before
                // the popup opens, so it stays hidden on later launches.
                PreferenceUtils.hideAndMarkShown(activity.preferences, "menu_mode_selest", activity.modeSelectRedPoint);
                activity.getActionPopup().show();
                break;
            case R.id.left_icon_text:
                activity.openDeviceSelect();
                break;
            case R.id.menu_videosearch_select:
                // The result comes back to the activity's onActivityResult with request code 5.
                activity.startActivityForResult(new Intent(activity, GlobalSearchMainActivity.class), 5);
                break;
            case R.id.menu_video_history:
                activity.startActivity(new Intent(activity, VideoHistoryActivity.class));
                // There is no default branch, so a click from any other view id does nothing.
                break;
        }
    }
}
