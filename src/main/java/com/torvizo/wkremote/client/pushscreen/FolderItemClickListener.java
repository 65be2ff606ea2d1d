/*
 * Handles a tap on one media item in the folder grid. Taps are ignored while the activity is not
 * resumed or before a folder is loaded. When no device with an address is bound, the tap opens
 * device selection; otherwise it opens the push-screen viewer at the tapped item.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final MediaFolderActivity activity;

    FolderItemClickListener(MediaFolderActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.resumed) {
            return;
        }
        // 点击其中一项
        if (activity.folder == null || activity.folder.items == null || activity.folder.items.size() < position) {
            return;
        }

        // 检查是否有绑定设备
        DeviceInfo info = UdpClient.getInstance().getCurrentDevice();
        if (info == null || info.address == null) {
            Intent intent = new Intent(activity, DeviceFragmentActivity.class);
            activity.startActivity(intent);
            return;
        }
        // The viewer gets the folder name rather than the items, so it must find the same folder
        // again by name and then start at the tapped position.
        Intent intent = new Intent(activity, PushScreenMediaActivity.class);
        intent.putExtra("INTENT_KEY_FOLDER_NAME", activity.folder.folderName);
        intent.putExtra("INTENT_KEY_INIT_POSITION", position);
        activity.startActivity(intent);
    }
}
