/*
 * Handles the three entries of the folder menu: sort by time, sort by name, or start a slideshow
 * of the current folder on the bound device. After a handled click the popup is dismissed. The
 * slideshow entry returns before dismissal when no folder or item list is loaded.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.Collections;
import java.util.Comparator;

final class PopupItemClickListener implements View.OnClickListener {


    final MediaFolderActivity activity;

    PopupItemClickListener(MediaFolderActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_folder_popup_time:
                // 点击时间排序
                try {
                    // The activity's TimeComparator order is then reversed. Any exception,
                    // including one from a null folder, is swallowed so the popup still closes.
                    Comparator<MediaFolder.MediaItem> timeComparator = this.activity.new TimeComparator();
                    Collections.sort(activity.folder.items, timeComparator);
                    Collections.reverse(activity.folder.items);
                    activity.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
            case R.id.media_folder_popup_slide:
                // 点击幻灯片
                if (activity.folder == null || activity.folder.items == null) {
                    return;
                }
                DeviceInfo info = UdpClient.getInstance().getCurrentDevice();
                // Without a bound device that has an address, the device picker opens instead and
                // the popup is still dismissed.
                if (info == null || info.address == null) {
                    Intent intent = new Intent(activity, DeviceFragmentActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                Intent intent = new Intent(activity, SlideShowActivity.class);
                intent.putExtra("INTENT_KEY_FOLDER_NAME", activity.folderName);
                // Page 2 is also the value SlideShowActivity falls back to when this extra is
                // absent.
                intent.putExtra("INTENT_KEY_SLIDEPAGE", 2);
                activity.startActivity(intent);
                break;
            case R.id.media_folder_popup_name:
                // 点击以名称排序
                try {
                    Comparator<MediaFolder.MediaItem> nameComparator = this.activity.new NameComparator();
                    // Unlike the time order, the name order is not reversed.
                    Collections.sort(activity.folder.items, nameComparator);
                    activity.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                break;
        }
        activity.popupWindow.dismiss();
    }
}
