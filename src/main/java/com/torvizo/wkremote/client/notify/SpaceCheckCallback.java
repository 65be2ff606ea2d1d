/*
 * Runs after a version check. When no app update is needed, it decides whether to fetch the
 * current device's config for a low-storage check. It reads the context, the intervalDays limit
 * and the handler from the shared SpaceMonitor, and writes deviceName and deviceKey there. The
 * response handler reads those two fields later when it posts a warning and records its time.
 */
package com.torvizo.wkremote.client.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvizo.common.net.device.ServerInfo;
import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Util.DateUtils;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.Calendar;

public final class SpaceCheckCallback implements VersionChecker.VersionCheckCallback {

	final SpaceMonitor monitor;
	
	public SpaceCheckCallback(SpaceMonitor monitor) {
		this.monitor = monitor;
        
	}
	
	@Override
	public final void onResult(boolean needUpdate) {
    	if (!needUpdate && monitor.context != null)
        {
            SharedPreferences sp = this.monitor.context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            // The space check is on unless the user has turned it off; a missing key counts as on.
            boolean allowCheckSpace = sp.getBoolean("switchspacetag", true);
            if (allowCheckSpace)
            {
                UdpClient client = UdpClient.getInstance();
                DeviceInfo deviceInfo = client.getCurrentDevice();
                if (deviceInfo != null)
                {
                    ServerInfo serverInfo = deviceInfo.serverInfo;
                    if (serverInfo != null)
                    {
                        this.monitor.deviceName = deviceInfo.name;
                        // Because of the fixed prefix the key is never empty. Missing product or
                        // model parts are simply dropped: product "X1" and model "M2" give
                        // "WKTVX1M2", and no model gives "WKTVX1".
                        this.monitor.deviceKey = "WKTV" + (TextUtils.isEmpty(serverInfo.product) ? "" : serverInfo.product) + (TextUtils.isEmpty(serverInfo.model) ? "" : serverInfo.model);
                        if (!TextUtils.isEmpty(this.monitor.deviceKey)) {
                            // Time in milliseconds of the last low-space warning for this device;
                            // -1 means none has been recorded.
                            Long lastCheckDate = sp.getLong(this.monitor.deviceKey, -1);
                            int daysDiff = DateUtils.daysBetween(lastCheckDate, Calendar.getInstance().getTimeInMillis());
                            // Fetch if there is no record, or if strictly more days than
                            // intervalDays have passed. With intervalDays 7, a gap of 8 days
                            // fetches and a gap of 7 does not.
                            if (-1 == lastCheckDate || this.monitor.intervalDays < daysDiff)
                            {
                                String url = RemoteUrlBuilder.buildConfigUrl(deviceInfo);
                                // The reply goes to monitor.handler, not to this class.
                                CachedHttpClient.getInstance().getWithCache(url, null, this.monitor.handler,true);
                            }
                        }
                    }
                }
            }
        }
    }
}
