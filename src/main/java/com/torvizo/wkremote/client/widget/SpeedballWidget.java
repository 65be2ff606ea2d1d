/*
 * Drives the storage speed ball. bind attaches a WaveBallView, starts its wave animation and sets
 * its fill level from storage usage, and tapping the ball starts a cleaning request for the
 * connected device. onClick picks one of three routes: a version check, the first-use confirm
 * dialog answered through SpeedBallDialogCallback, or performClean directly. registerSensor and
 * unregisterSensor attach and detach the ball as a sensor listener and should be called in pairs,
 * because registration is skipped while a sensor manager is still held.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.torvizo.diag.StorageInfo;
import com.torvizo.wkremote.client.AppManager.AppLauncherFragment.AppItem;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.event.AppUpdateSettings;
import com.torvizo.wkremote.client.data.request.ResultToast;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.event.app.AppListEvent;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.List;

public final class SpeedballWidget implements View.OnClickListener {
    /**
     * Set by bind. onClick and performClean cast it to FragmentActivity, so bind must receive such
     * an activity and must run before the other methods.
     */
    Context context;
    private WaveBallView waveBall;

    public final void bind(Context context, View view) {
        this.context = context;
        this.waveBall = (WaveBallView) view.findViewById(R.id.water_wave_ball);
        WaveBallView waveBallView = this.waveBall;
        // Removing the runnable first keeps repeated bind calls from queueing the wave animation
        // twice.
        waveBallView.removeCallbacks(waveBallView.waveRunnable);
        ViewCompat.postOnAnimation(waveBallView, waveBallView.waveRunnable);
        waveBallView.startTime = System.currentTimeMillis();
        this.waveBall.setOnClickListener(this);
        StorageInfo storageInfo = AppUpdateSettings.getInstance().storageInfo;
        if (storageInfo != null) {
            int i = storageInfo.available;
            int i2 = storageInfo.total;
            // The level is the used percentage, computed with integer division: available 30 and
            // total 120 give (90 * 100) / 120 = 75. If either value is 0, the level is left
            // unchanged; only a missing StorageInfo falls back to 45.
            if (!(i2 == 0 || i == 0)) {
                int i3 = ((i2 - i) * 100) / i2;
                this.waveBall.setLevel(i3);
            }
        } else {
            this.waveBall.setLevel(45);
        }
    }

    public final void updateLevelSmooth(int available, int total) {
        // Uses the same used-percentage rule as bind, but animated through setLevelSmooth; zero
        // inputs are ignored.
        if (!(total == 0 || available == 0)) {
            int i3 = ((total - available) * 100) / total;
            waveBall.setLevelSmooth(i3);
        }
    }

    @Override
    public final void onClick(View view) {
        // Taps do nothing when no device is connected. Otherwise the click counter is incremented
        // and logged before any route is chosen.
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        if (currentDevice != null) {
            com.umeng.analytics.MobclickAgent.onEvent(this.context, "SPEEDBALL_CLICK");
            SharedPreferences.Editor edit = this.context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit();
            int i = this.context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("speedballcounter", 0) + 1;
            edit.putInt("speedballcounter", i);
            edit.apply();
            PreferenceUtil.logSpeedballClick(this.context, i, 0);
            String configString = PreferenceUtil.getConfigString(this.context, "QIHU_CLEAN_TOOL_SWITCH", "off");
            String qihuCleanDesc = PreferenceUtil.getQihuCleanDesc(this.context, currentDevice);
            boolean preferenceBoolean = PreferenceHelper.getPreferenceBoolean(this.context, "CLEAN_WITH_WUKONG", false);
            // The version-check route is taken when the remote switch is not exactly "on", the
            // device version is below 144, or CLEAN_WITH_WUKONG was set earlier. The result goes
            // to SpeedballVersionCallback.
            if (!configString.equals("on") || currentDevice.version < 144 || preferenceBoolean) {
                VersionChecker.getInstance().checkWithResources(this.context, 118, ((FragmentActivity) this.context).getSupportFragmentManager(), R.string.speedball_server_outdate_message, R.string.deviceinfo_upgrade_msg, new SpeedballVersionCallback(this));
                return;
            }
            boolean preferenceBoolean2 = PreferenceHelper.getPreferenceBoolean(this.context, "IS_SPEEDBALL_FIRST_TIME_TO_USE", true);
            // The dialog appears only when com.qihoo.tvsafe is missing from the known app list and
            // the first-use flag is still true. setCancelable(false) keeps back presses and
            // outside taps from dismissing it.
            if (!isQihuSafeInstalled() && preferenceBoolean2) {
                ConfirmDialog newInstanceWithoutIcon = ConfirmDialog.newInstanceWithoutIcon(this.context.getString(R.string.qihu_clean_title), qihuCleanDesc, this.context.getString(R.string.qihu_clean_install), this.context.getString(R.string.qihu_clean_cancel));
                newInstanceWithoutIcon.listener = new SpeedBallDialogCallback(this);
                newInstanceWithoutIcon.setCancelable(false);
                newInstanceWithoutIcon.show(((FragmentActivity) this.context).getSupportFragmentManager(), "qihutv_dialog");
                com.umeng.analytics.MobclickAgent.onEvent(this.context, "QIHU_CLEAN_DIALOG_SHOW");
                return;
            }
            // Reached when the switch is on, the version is high enough, and either the tool is
            // installed or the dialog was already answered.
            performClean(true);
        }
    }

    /**
     * Scans the app list held by AppUpdateSettings for com.qihoo.tvsafe. Returns false when there
     * is no list or it is empty.
     */
    public static boolean isQihuSafeInstalled() {
        AppListEvent.Arrived appList = AppUpdateSettings.getInstance().produceAppList();
        List<AppItem> list = appList != null ? appList.apps : null;
        if (list == null || list.size() <= 0) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if ("com.qihoo.tvsafe".equals(list.get(i).packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the clean request only while the ball is in TEXT_FULL mode, then switches it to
     * TEXT_PERCENT, so it must return to TEXT_FULL before another request is sent. In any other
     * mode the call does nothing.
     */
    final void performClean(boolean isQihuTv) {
        UdpClient.getInstance();
        DeviceInfo currentDevice = UdpClient.getCurrentDevice();
        if ((this.waveBall.mode == WaveBallView.WaveMode.TEXT_FULL)) {
            ResultToast resultToast = new ResultToast(0,R.string.toast_fast_clean_failure);
            resultToast.execute(RemoteUrlBuilder.buildCleanQihuUrl(currentDevice,isQihuTv));
            if (this.waveBall.mode == WaveBallView.WaveMode.TEXT_FULL) {
                this.waveBall.mode = WaveBallView.WaveMode.TEXT_PERCENT;
            }
            PreferenceUtil.showScoreDialog(this.context, ((FragmentActivity) this.context).getSupportFragmentManager(), 250);
        }
    }

    /**
     * Registers only when the ball exists, has a context and holds no sensor manager, so repeated
     * calls register once; the ball itself is the listener.
     */
    public final void registerSensor() {
        if (this.waveBall != null) {
            WaveBallView waveBallView = this.waveBall;
            if (waveBallView.getContext() != null) {
                if (waveBallView.sensorManager == null) {
                    waveBallView.sensorManager = (SensorManager) waveBallView.getContext().getSystemService(Context.SENSOR_SERVICE);
                    if (waveBallView.sensorManager != null) {
                        waveBallView.sensorManager.registerListener(waveBallView, waveBallView.sensorManager.getDefaultSensor(9),3);
                    }
                }
            }
        }
    }

    /**
     * Drops the listener and the manager and resets rotation to 0, so a later registerSensor
     * starts from scratch.
     */
    public final void unregisterSensor() {
        if (this.waveBall != null) {
            WaveBallView waveBallView = this.waveBall;
            if (waveBallView.sensorManager != null) {
                waveBallView.sensorManager.unregisterListener(waveBallView);
                waveBallView.sensorManager = null;
                waveBallView.rotation = 0.0f;
            }
        }
    }
}
