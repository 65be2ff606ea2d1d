// Stand-in for the Umeng SDK (social share), not the SDK.
package com.umeng.socialize.sso;

import android.content.Intent;

public interface SsoHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
