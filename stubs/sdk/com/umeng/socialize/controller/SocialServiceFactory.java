// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.controller;

public final class SocialServiceFactory {

    private SocialServiceFactory() {
    }

    /** Each call gives a new service; the stand-in does not use the descriptor. */
    public static UMSocialService getSocialService(String descriptor) {
        return new UMSocialService();
    }
}
