/*
 * Checks that the live channel picked in settings is the one RemoteConfig reports. A config JSON
 * is fed through RemoteConfig's callback, ListPreferenceActivity is opened with the key
 * "live_channel", and getLiveChannelName is read before and after the pick.
 */
package com.torvizo.wkremote.client.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.api.RemoteConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelPreferenceTest {

    /**
     * The cloud config stores the channel list through PreferenceHelper; the settings list shows it,
     * writes the picked channel straight into the "preference" file, and RemoteConfig reads that
     * pick back through PreferenceHelper.
     */
    @Test
    public void pickedLiveChannelIsTheOneRemoteConfigGives() throws Exception {
        RemoteConfig config = RemoteConfig.getInstance();
        // The context is set before the callback, which stores the channel list through
        // PreferenceHelper.
        config.context = RuntimeEnvironment.getApplication();
        // ui_zhibo lists two channels, cctv and hunan, and set_zhibo preselects cctv.
        config.callback.onObject(new JSONObject("{\"uishow\":{\"ui_zhibo\":[{\"key\":\"cctv\",\"name\":\"CCTV\"},"
                + "{\"key\":\"hunan\",\"name\":\"Hunan TV\"}]},\"setting\":{\"set_zhibo\":\"cctv\"}}"));
        assertEquals("cctv", config.getLiveChannelName());

        ListPreferenceActivity activity = Robolectric.buildActivity(ListPreferenceActivity.class,
                new Intent().putExtra("key", "live_channel").putExtra("title", "Live")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_preference);
        // There is one row for each of the two channels in ui_zhibo.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second entry, hunan.
        shadowOf(list).performItemClick(1);

        assertEquals("hunan", config.getLiveChannelName());
    }
}
