// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    public UMImage(Context context) {
    }
}
