// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.media;

/** Text, title, image and link of a share to one platform; nothing is sent, so none of it is kept. */
public abstract class BaseShareContent implements UMediaObject {

    public void setShareContent(String text) {
    }

    public void setTitle(String title) {
    }

    public void setShareImage(UMediaObject image) {
    }

    public void setTargetUrl(String url) {
    }
}
