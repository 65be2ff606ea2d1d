package com.torvizo.wkremote.client.notify;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.wkremote.client.Util.PreferenceUtil;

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
		this.intervalDays = PreferenceUtil.getConfigInt(this.context, "SPACE_NO_ENOUGH_INTERVAL", 7);
		this.surplusThresholdMb = PreferenceUtil.getConfigInt(this.context, "SPACE_NO_ENOUGH_SURPLUS_MB", 100);
	}	
}
