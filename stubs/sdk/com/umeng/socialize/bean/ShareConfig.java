// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.SsoHandler;

public class ShareConfig {

    /** Null: no sign-in handler is registered in the stand-in. */
    public static SsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    /** No share listeners are kept, so there is nothing to clear. */
    public static void clearListeners() {
    }
}
