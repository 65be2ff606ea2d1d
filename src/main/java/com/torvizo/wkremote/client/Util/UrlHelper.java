package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.b.a.a.ag;
import com.b.a.a.b_2;
import com.torvizo.common.ChannelUtil;

import java.util.Map;

public final class UrlHelper {
	
	/**
	 * url must hold exactly one format placeholder, which takes the version code.
	 */
	public static String formatWithVersionCode(Context context, String url) {
		return String.format(url, CommonUtils.getVersionCode(context));
	}
	
	public static String buildSignedUrl(Context context, String url, Map<String, String> data) {
		String result = null;
        ag params = new ag();
        params.a("c" , ChannelUtil.getChannel(context));
        // Stays -1 if the package lookup throws.
        int version = -1;
        try {
        	version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        params.a("v", version);
        params.a("dev", "android");
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Stays "unknown" when there is no telephony service or getDeviceId throws.
        String deviceId = "unknown";
        if (tm != null) {
        	try {
        		deviceId = tm.getDeviceId();
        	} catch (Exception e) {
        		deviceId = "unknown";
        	}
        }
        params.a("deviceid", deviceId);
        params.a("phonetype", Build.MODEL);
        params.a("osver", Build.VERSION.RELEASE);
        // Fixed parameters go in first. A caller key is added only when params.a(key) returns
        // false.
        for (String key : data.keySet()) {
        	if (!params.a(key)) {
        		params.a(key, data.get(key));
        	}
        }
        result = b_2.a(true, url, params);
		return result;
	}
}
