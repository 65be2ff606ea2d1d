// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.bean;

/** What a finished share reports besides its status code. */
public class ShareEntity {
}
