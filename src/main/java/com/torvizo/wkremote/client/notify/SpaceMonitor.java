package com.torvizo.wkremote.client.notify;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.api.VersionChecker;

/**
 * Holds state shared by SpaceCheckCallback and SpaceResponseHandler: the device under check, the
 * warning interval and the free-space threshold.
 */
public final class SpaceMonitor {

	AsyncHttpResponseHandler handler;
	int intervalDays;
	public String deviceName;
	public Context context;
	int surplusThresholdMb;
	String deviceKey;
	
	public SpaceMonitor(Context context) {
		this.handler = new SpaceResponseHandler(this);
		this.context = context;
		// With no config, it warns at most once every 7 days and only when free space is below 100
		// MB.
		this.intervalDays = PreferenceUtil.getConfigInt(this.context, "SPACE_NO_ENOUGH_INTERVAL", 7);
		this.surplusThresholdMb = PreferenceUtil.getConfigInt(this.context, "SPACE_NO_ENOUGH_SURPLUS_MB", 100);
	}	

	/**
	 * Asks the current TV for its free space (SpaceCheckCallback) once its helper is new enough
	 * for getconfig, the version the clean-cache flow needs too.
	 */
	public final void check() {
		VersionChecker.getInstance().checkQuietly(context, 108, new SpaceCheckCallback(this));
	}
}
