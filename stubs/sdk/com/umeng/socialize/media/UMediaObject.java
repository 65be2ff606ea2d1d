// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.media;

/** Anything that can be attached to a share. */
public interface UMediaObject {
}
