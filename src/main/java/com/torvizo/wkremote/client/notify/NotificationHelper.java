/*
 * Builds and controls an ongoing notification whose custom layout has D-pad left, right and center
 * buttons and volume up and down buttons, and whose body reopens MainActivity2. Each button sends
 * a broadcast, limited to this package, that carries its key code in the "KEY_CODE" extra. start()
 * checks a user preference, then starts and binds NotificationService and registers one
 * DpadButtonReceiver for that broadcast action. stop() reverses those steps only when the last
 * start() passed the check. A single helper per process comes from getInstance, and it keeps the
 * Context from the first call.
 */
package com.torvizo.wkremote.client.notify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

public class NotificationHelper {
	
	public static int notificationId = 12306;
	/**
	 * Channel used on Android 8 and later, created in buildNotification with low importance.
	 */
	static final String CHANNEL_ID = "notification_control";
	
	/**
	 * Set by the last start() call; stop() unbinds and unregisters only while this is true.
	 */
	private boolean enabled;
	private Context context;
	private static NotificationHelper instance;
	
	NotificationService service;
	/**
	 * The same connection object must go to both bindService and unbindService, so it is created
	 * once per helper.
	 */
	private ServiceConnection connection = new NotificationConnection(this);
	public DpadButtonReceiver receiver;
	
	private NotificationHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Double-checked locking: only the first caller's context is stored, and later calls return
	 * the same helper and ignore their argument.
	 */
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null) {
					instance = new NotificationHelper(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Leaves context null, so start() and stop() need a helper obtained from getInstance.
	 */
	public NotificationHelper() {
		
	}
	
	@SuppressLint("NewApi")
	public static Notification buildNotification(Context context) {
		
		// The compat builder result is kept only below Android 8; on newer versions it is replaced
		// by a channel-bound notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.notification_small_icon);
		Notification notification = builder.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later show a notification only through a channel
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists does not duplicate it, so repeated builds are
			// harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_control_channel), NotificationManager.IMPORTANCE_LOW));
			notification = new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.notification_small_icon).build();
		}
		// Plain assignment replaces any flags set by build(); ongoing means the user cannot swipe
		// it away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_control_view);
		notification.contentView = views;
		// Priority only matters before Android 8; from then on the channel importance decides.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification.priority = Notification.PRIORITY_MAX;
		}
		
		// One Intent is reused for all five buttons. PendingIntents that differ only in extras
		// count as the same, so request codes 1 to 5 keep them apart, and FLAG_UPDATE_CURRENT
		// refreshes the extras when the notification is rebuilt.
		Intent btnClickIntent = new Intent("com.notifications.intent.action.dpadbuttonclick");
		btnClickIntent.setPackage(context.getPackageName());

		// The extra is overwritten before each getBroadcast, so each PendingIntent keeps the key
		// code set just before it was created.
		btnClickIntent.putExtra("KEY_CODE", KeyEvent.KEYCODE_DPAD_LEFT);
		PendingIntent btnPendingIntent = PendingIntent.getBroadcast(context, 1, btnClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.btn_dpad_left, btnPendingIntent);

		btnClickIntent.putExtra("KEY_CODE", KeyEvent.KEYCODE_DPAD_RIGHT);
		btnPendingIntent = PendingIntent.getBroadcast(context, 2, btnClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.btn_dpad_right, btnPendingIntent);

		btnClickIntent.putExtra("KEY_CODE", KeyEvent.KEYCODE_DPAD_CENTER);
		btnPendingIntent = PendingIntent.getBroadcast(context, 3, btnClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.btn_dpad_center, btnPendingIntent);

		btnClickIntent.putExtra("KEY_CODE", KeyEvent.KEYCODE_VOLUME_UP);
		btnPendingIntent = PendingIntent.getBroadcast(context, 4, btnClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.btn_volumn_up, btnPendingIntent);

		btnClickIntent.putExtra("KEY_CODE", KeyEvent.KEYCODE_VOLUME_DOWN);
		btnPendingIntent = PendingIntent.getBroadcast(context, 5, btnClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.btn_volumn_down, btnPendingIntent);
		
		Intent resultIntent = new Intent(context, MainActivity2.class);
		// SINGLE_TOP reuses MainActivity2 if it is already on top instead of stacking a new copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = resultPendingIntent;
		
		return notification;
	}

	public final void start() {
		
		// A missing key counts as enabled.
		boolean allowStartNotification = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getBoolean("switchnotificationcontrol", true);
		
		if (allowStartNotification) {
			Intent intent = new Intent(context, NotificationService.class);
			context.startService(intent);
			// Starting as well as binding keeps the service alive after unbindService; binding
			// alone would end it with the last unbind.
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			// start() runs again on every new intent; a second registration would send each key twice
			if (receiver == null) {
				receiver = new DpadButtonReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.notifications.intent.action.dpadbuttonclick");
				// From API 33 the export flag is given; not exported accepts only broadcasts from
				// this app, matching setPackage above.
				if (Build.VERSION.SDK_INT >= 33) {
					context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(receiver, filter);
				}
			}
			enabled = true;
		} else {
			enabled = false;
		}
	}
	
	public final void stop() {

		if (service != null) {
			// Removes the foreground notification even when enabled is false.
			service.stopForeground(true);
			if (enabled) {
				context.unbindService(connection);
				// Clearing the field keeps a second stop() from unbinding a connection that is no
				// longer bound, which would throw.
				service = null;
			}
		}
		if (receiver != null && enabled) {
			context.unregisterReceiver(receiver);
			// Cleared so the next start() registers a fresh receiver and a second stop() does not
			// unregister twice.
			receiver = null;
		}
	}
}
