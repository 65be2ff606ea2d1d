/*
 * Connects NotificationHelper to NotificationService through the helper's shared service field. On
 * connect it stores the service there and puts it in the foreground with the helper's
 * notification. On disconnect it ends foreground mode, removing that notification, and clears the
 * field.
 */
package com.torvizo.wkremote.client.notify;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class NotificationConnection implements ServiceConnection {
	final NotificationHelper helper;
	
	NotificationConnection(NotificationHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		if (helper.service != null) {
			helper.service.stopForeground(true);
			helper.service = null;
		}
		
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Only the in-process LocalBinder is used; any other binder leaves helper.service as it
		// was.
		if (service instanceof NotificationService.LocalBinder) {
			NotificationService.LocalBinder binder = (NotificationService.LocalBinder) service;
			helper.service = binder.getService();
			helper.service.startForeground(NotificationHelper.notificationId, 
					NotificationHelper.buildNotification(helper.service.getApplicationContext()));
		}
	}
}
