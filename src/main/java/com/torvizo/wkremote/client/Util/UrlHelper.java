/*
 * Builds request URLs: one fills a format template with the app version code, and the other
 * appends app and device details as query parameters.
 */
package com.torvizo.wkremote.client.Util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvizo.channel.ChannelUtil;

import java.util.Map;

public final class UrlHelper {
	
	public static String formatWithVersionCode(Context context, String url) {
		// url must hold one format specifier that accepts the value CommonUtils.getVersionCode
		// returns.
		return String.format(url, CommonUtils.getVersionCode(context));
	}
	
	public static String buildSignedUrl(Context context, String url, Map<String, String> data) {
		String result = null;
        RequestParams params = new RequestParams();
        params.put("c" , ChannelUtil.getChannel(context));
        // Stays -1 if the package lookup fails.
        int version = -1;
        try {
        	version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        params.put("v", version);
        params.put("dev", "android");
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "unknown";
        if (tm != null) {
        	// The device id stays "unknown" when there is no telephony service or the lookup
        	// throws, for example without the phone-state permission.
        	try {
        		deviceId = tm.getDeviceId();
        	} catch (Exception e) {
        		deviceId = "unknown";
        	}
        }
        params.put("deviceid", deviceId);
        params.put("phonetype", Build.MODEL);
        params.put("osver", Build.VERSION.RELEASE);
        // Fixed parameters go in first. A caller key is added only when params.has(key) returns
        // false.
        for (String key : data.keySet()) {
        	if (!params.has(key)) {
        		params.put(key, data.get(key));
        	}
        }
        // The result is url followed by the encoded query string of all collected parameters.
        result = AsyncHttpClient.getUrlWithQueryString(true, url, params);
		return result;
	}
}
