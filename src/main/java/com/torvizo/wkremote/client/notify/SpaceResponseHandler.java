/*
 * Handles the device config reply. A body of exactly four comma-separated fields is read for its
 * third field, taken as free storage in bytes. When that converts to fewer megabytes than
 * monitor.surplusThresholdMb, it posts a low-space notification that opens MainActivity2 with the
 * "notification_clear_memory" extra. It then stores the current time under monitor.deviceKey,
 * which SpaceCheckCallback compares with intervalDays before fetching again. Any other reply, a
 * parse error or a failed request leaves no record, so the next check asks again.
 */
package com.torvizo.wkremote.client.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

import java.util.Calendar;

import org.apache.http.Header;

final class SpaceResponseHandler extends AsyncHttpResponseHandler {

	static final String CHANNEL_ID = "space_no_enough";

	final SpaceMonitor monitor;
	
	SpaceResponseHandler(SpaceMonitor monitor) {
		super();
		this.monitor = monitor;
	}
	
	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
		// With no context or an empty body, nothing is shown and no time is stored.
		if (this.monitor.context == null || response == null || response.length == 0) {
            return;
        }
		
		try {
			String strResponse = new String(response);
			if (!TextUtils.isEmpty(strResponse)) {
				String[] resp = strResponse.split(",");
				// Any other field count is ignored without notice.
				if (resp.length == 4) {
					// A field that is not a whole number throws and is swallowed by the catch
					// below, with no notification.
					Long availableStorageBytes = Long.parseLong(resp[2]);
					// Zero is treated as no data and never produces a warning.
					if (availableStorageBytes != 0) {
                        // Integer division rounds down: 524,288,000 bytes gives 500 MB, and
                        // 1,048,575 bytes gives 0.
                        Long availableStorageMb = availableStorageBytes / 1024 / 1024;
                        // Strictly below the threshold; a value equal to it does not warn.
                        if (availableStorageMb < this.monitor.surplusThresholdMb)
                        {
                        	
                        	// deviceKey was filled by SpaceCheckCallback before the request was
                        	// sent.
                        	if (this.monitor.context != null && !TextUtils.isEmpty(this.monitor.deviceKey)) {
                        		 String title = this.monitor.deviceName + this.monitor.context.getString(R.string.space_no_enough_notify_title);  
                                 
                        		 NotificationCompat.Builder builder = new NotificationCompat.Builder(this.monitor.context);  
                                 builder.setSmallIcon(R.drawable.wk_ic_launcher);  
                                 builder.setContentTitle(title);  
                                 builder.setContentText(this.monitor.context.getString(R.string.space_no_enough_notify_context));  
                                 builder.setTicker(title);  
                                 builder.setDefaults(Notification.DEFAULT_ALL);  
                                 // Tapping the notification removes it.
                                 builder.setAutoCancel(true); 
                                 
                                 Intent intent = new Intent(this.monitor.context, MainActivity2.class);
                                 intent.putExtra("notification_clear_memory", true);
                                 
                                 // A fixed request code with FLAG_UPDATE_CURRENT reuses one
                                 // PendingIntent and refreshes its extras each time.
                                 PendingIntent pi = PendingIntent.getActivity(this.monitor.context, 1604, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                 builder.setContentIntent(pi);  
                                 
                                 NotificationManager manager = (NotificationManager) this.monitor.context.getSystemService(Context.NOTIFICATION_SERVICE);  
                                 
                                 Notification notification = builder.build();
                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                     // Android 8 and later show a notification only through a channel
                                     manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, this.monitor.context.getString(R.string.space_no_enough_channel), NotificationManager.IMPORTANCE_DEFAULT));
                                     // The compat builder here sets no channel, so the built
                                     // notification is turned back into a platform builder to
                                     // attach the channel id.
                                     notification = Notification.Builder.recoverBuilder(this.monitor.context, notification).setChannelId(CHANNEL_ID).build();
                                 }
                                 // The fixed id replaces an earlier low-space warning instead of
                                 // adding a second one.
                                 manager.notify(1604, notification);
                                 // Stored only after posting, so the interval counts from the last
                                 // warning actually shown.
                                 this.monitor.context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit().putLong(this.monitor.deviceKey, Calendar.getInstance().getTimeInMillis()).apply();
                            }
                        }
                    }
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Nothing is stored on failure, so the next version check retries the fetch.
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		
	}

}
