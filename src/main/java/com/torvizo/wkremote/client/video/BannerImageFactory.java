/*
 * Supplies the banner flipper with a fresh image view for each page. Each view fills its parent
 * frame, is top-aligned and center-cropped, and is drawn over a shared background drawable.
 */
package com.torvizo.wkremote.client.video;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.widget.WkImageFlipper;

final class BannerImageFactory implements WkImageFlipper.ImageViewFactory {
    final VideoChannelFragment.SectionAdapter owner;

    BannerImageFactory(VideoChannelFragment.SectionAdapter owner) {
        this.owner = owner;
    }
    @Override
    public final ImageView create() {
        ImageView imageView = new ImageView(this.owner.outer.getActivity());
        // -1 is MATCH_PARENT for both width and height, and 48 is Gravity.TOP.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 48));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.video_banner_item_bk);
        return imageView;
    }
}
