/*
 * Bound service whose LocalBinder gives in-process callers the service instance itself, which they
 * then put in the foreground.
 */
package com.torvizo.wkremote.client.notify;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class NotificationService extends Service {

	private final IBinder binder = new LocalBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	public final class LocalBinder extends Binder {
		public NotificationService getService() {
			return NotificationService.this;
		}
	}
}
