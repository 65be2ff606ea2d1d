/*
 * Process-wide switch for lock-screen control, driven by the switchscreenlocktag preference. When
 * that preference is on, enableScreenLock disables the keyguard, holds a bright-screen wake lock
 * and registers a ScreenOffReceiver for screen-off broadcasts. disableScreenLock undoes all three,
 * and the locked flag keeps each step from running twice.
 */
package com.torvizo.wkremote.client.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.PowerManager;

public class ScreenLockManager {
    private static ScreenLockManager instance;
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean locked;
    private Context context;
    private PowerManager.WakeLock wakeLock;

    public ScreenOffReceiver screenOffReceiver;

    /**
     * The first caller's context is kept for the life of the singleton; contexts passed by later
     * callers are ignored.
     */
    public static ScreenLockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenLockManager.class) {
                if (instance == null) {
                    instance = new ScreenLockManager(context);
                }
            }
        }
        return instance;
    }


    private ScreenLockManager(Context context) {
        this.context = context;
        keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("WKTV");
    }

    public ScreenLockManager() {
    }

    /**
     * 开启锁屏控制
     */
    public final void enableScreenLock() {
        SharedPreferences pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        if (pref.getBoolean("switchscreenlocktag", false)) {
            // This guard stops a second call from taking another wake lock or registering the
            // receiver twice.
            if (!locked) {
                keyguardLock.disableKeyguard();
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness; ON_AFTER_RELEASE
                // resets the user-activity timer on release, so the screen does not go dark at
                // once.
                wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).
                        newWakeLock(
                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                                        PowerManager.ON_AFTER_RELEASE, "POWER_TAG");
                wakeLock.acquire();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                screenOffReceiver = new ScreenOffReceiver();
                context.registerReceiver(screenOffReceiver, filter);
                locked = true;
            }
        } else {
            // Turning the preference off while locked gives back the keyguard, wake lock and
            // receiver.
            disableScreenLock();
        }
    }

    /**
     * 关闭锁屏控制
     */
    public final void disableScreenLock() {
        // Runs only after an enable has succeeded, so the keyguard is re-enabled and the receiver
        // unregistered only when they were disabled and registered before.
        if (screenOffReceiver != null && locked) {
            locked = false;
            keyguardLock.reenableKeyguard();
            if (wakeLock != null) {
                wakeLock.release();
            }
            context.unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }


}
