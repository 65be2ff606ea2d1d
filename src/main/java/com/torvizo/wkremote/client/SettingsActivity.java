/*
 * Loads the settings screen from R.xml.settings. It listens to the "preference" file so that it
 * can react to switch changes as they happen. Each time the screen comes to the front, it rewrites
 * the two channel summaries from RemoteConfig. Clicks on those two rows send
 * ListPreferenceActivity the index of the current choice, and that activity makes the change.
 */
package com.torvizo.wkremote.client;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.torvizo.wkremote.client.api.RemoteConfig;
import com.torvizo.wkremote.client.changxian.ChangxianSettings;
import com.torvizo.wkremote.client.lockscreen.ScreenLockManager;
import com.torvizo.wkremote.client.notify.NotificationHelper;
import com.torvizo.wkremote.client.widget.ListPreferenceActivity;

import java.util.List;

/**
 * The settings, reached from the drawer. The switches are kept in the "preference" file where the
 * app reads them; the live and video channel rows open ListPreferenceActivity on the current
 * choice, and the last row is the update channel entry (ChangxianSettings). The notification and
 * lock-screen remotes follow their switches at once.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name must be set before addPreferencesFromResource, so that the switches read and
        // write the shared "preference" file and not the default one.
        getPreferenceManager().setSharedPreferencesName("preference");
        addPreferencesFromResource(R.xml.settings);
        findPreference("live_channel").setOnPreferenceClickListener(this);
        findPreference("video_channel").setOnPreferenceClickListener(this);
        findPreference("changxian").setOnPreferenceClickListener(new ChangxianSettings.OpenChangeClickListener(this));
        // This is paired with the unregister in onDestroy. Without that, the preferences would
        // keep a reference to this activity after it is gone.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("switchnotificationcontrol".equals(key)) {
            // The default true applies when the key is missing, which is the same default used in
            // PushNotifyRunnable for its switch.
            if (preferences.getBoolean(key, true)) {
                // From API 33, posting notifications needs the runtime permission. The request is
                // not awaited, and the helper starts whatever the user answers.
                if (Build.VERSION.SDK_INT >= 33) {
                    requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 0);
                }
                NotificationHelper.getInstance(getApplicationContext()).start();
            } else {
                NotificationHelper.getInstance(getApplicationContext()).stop();
            }
        } else if ("switchscreenlocktag".equals(key)) {
            // enableScreenLock is called on every change of this switch, whichever way it was
            // turned.
            ScreenLockManager.getInstance(getApplicationContext()).enableScreenLock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RemoteConfig config = RemoteConfig.getInstance();
        // This is refreshed on each resume, so a channel picked in ListPreferenceActivity shows as
        // soon as the user comes back. A key with no matching option gives a null summary.
        findPreference("live_channel").setSummary(optionName(config.getLiveChannels(), config.getLiveChannelName()));
        findPreference("video_channel").setSummary(optionName(config.getVideoChannels(), config.getVideoChannelName()));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        RemoteConfig config = RemoteConfig.getInstance();
        boolean live = "live_channel".equals(preference.getKey());
        List<RemoteConfig.ChannelOption> channels = live ? config.getLiveChannels() : config.getVideoChannels();
        String current = live ? config.getLiveChannelName() : config.getVideoChannelName();
        // The loop keeps the last matching index and stays at 0 when nothing matches. For example,
        // if current is "b" and the keys are [a, b], checked becomes 1.
        int checked = 0;
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).key.equals(current)) {
                checked = i;
            }
        }
        Intent intent = new Intent(this, ListPreferenceActivity.class);
        intent.putExtra("title", preference.getTitle());
        intent.putExtra("key", preference.getKey());
        intent.putExtra("checkedPosition", checked);
        startActivity(intent);
        return true;
    }

    /**
     * Returns the display name of the first option whose key equals the given key, or null when
     * none does.
     */
    private static String optionName(List<RemoteConfig.ChannelOption> channels, String key) {
        for (RemoteConfig.ChannelOption option : channels) {
            if (option.key.equals(key)) {
                return option.name;
            }
        }
        return null;
    }
}
