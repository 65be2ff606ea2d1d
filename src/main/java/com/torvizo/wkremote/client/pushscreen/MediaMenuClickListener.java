/*
 * Handles taps in the folder popup menu of a PushScreenMediaActivity. The slideshow entry starts
 * SlideShowActivity for the current folder, or starts DeviceFragmentActivity when no device with
 * an address is selected. The popup is then dismissed, except when the folder or its items are
 * missing, in which case the method returns before dismissing. Taps on any other id only dismiss
 * the popup.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

final class MediaMenuClickListener implements View.OnClickListener {
    final PushScreenMediaActivity activity;

    MediaMenuClickListener(final PushScreenMediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.media_folder_popup_slide:
                if (activity.folder == null || activity.folder.items == null) {
                    return;
                }
                UdpClient client = UdpClient.getInstance();
                DeviceInfo deviceInfo = client.getCurrentDevice();
                if (deviceInfo == null || deviceInfo.address == null) {
                    // Without a connected device the user is sent to pick one; the break still
                    // lets the popup close below.
                    Intent intent = new Intent(activity, DeviceFragmentActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                Intent i = new Intent(activity, SlideShowActivity.class);
                i.putExtra("INTENT_KEY_FOLDER_NAME", activity.folderName);
                // The slideshow starts at the page currently shown in the pager; it counts images only.
                int imagePosition = 0;
                // For example, with the pager on page 3 and the items before it being image,
                // video, image, imagePosition ends at 2.
                for (int k = 0; k < activity.viewPager.getCurrentItem(); k++) {
                    if (activity.folder.items.get(k).mimeType.contains("image")) {
                        imagePosition++;
                    }
                }
                i.putExtra("INTENT_KEY_INIT_POSITION", imagePosition);
                i.putExtra("INTENT_KEY_SLIDEPAGE", 1);
                activity.startActivity(i);
                break;
        }
        activity.folderPopup.dismiss();
    }
}
