/*
 * Exercises TvInputActivity, the text-entry screen for the TV, against a TvStandIn for the box and
 * a CloudStandIn for keyword data. setUp starts both servers, points the api.host property at the
 * cloud, gives CachedHttpClient a fresh temporary DiskCache and makes the TV the current device.
 * tearDown clears the property and stops both servers. Tests open the activity through
 * open(version): version 0 is expected to send plain text by GET, and 150 Base64 text by POST.
 * Each test then reads what the TV or the activity's lists received.
 */
package com.torvizo.wkremote.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.http.DiskCache;
import com.torvizo.wkremote.client.PreferenceHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CloudStandIn;
import stubs.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class TvInputActivityTest {

    private TvStandIn tv;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        tv = TvStandIn.start();
        // a fixed port: KeywordApi takes the host once, when the class loads
        cloud = CloudStandIn.start(18906);
        // Because the host is read only once, every test in this class must see the same URL, and
        // the fixed port guarantees that.
        System.setProperty("api.host", cloud.url());
        // A new temporary cache for each test keeps a response cached by one test from answering
        // another.
        CachedHttpClient.getInstance().init(new DiskCache(Files.createTempDirectory("cache").toFile()));
        DeviceManager.getInstance().setCurrentDevice(DeviceInfo.create(tv.address()));
    }

    @After
    public void tearDown() {
        System.clearProperty("api.host");
        cloud.stop();
        tv.stop();
    }

    /** Each edit sends the whole text to the helper's input action. */
    @Test
    public void typedTextReachesInputAction() throws Exception {
        TvInputActivity activity = open(0);
        // setText alone triggers the send, with no button press, and the whole text arrives as one
        // message parameter.
        activity.inputEdit.setText("hello tv");
        TvStandIn.Request request = tv.nextRequest("input", 5000);
        assertEquals("GET", request.method);
        assertEquals("hello tv", request.params.get("message"));
    }

    /** A helper newer than 141 gets the text posted in Base64. */
    @Test
    public void newerHelperGetsBase64Post() throws Exception {
        TvInputActivity activity = open(150);
        // Non-ASCII text checks that the Base64 payload holds UTF-8 bytes: these two characters
        // are six bytes, which encode to eight Base64 characters.
        activity.inputEdit.setText("电视");
        TvStandIn.Request request = tv.nextRequest("input", 5000);
        assertEquals("POST", request.method);
        assertEquals("电视", new String(Base64.decode(request.params.get("message"), Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    /** Done sends the complete key and keeps at most 20 entries, with no empty row; the clean row empties it. */
    @Test
    public void completeKeepsHistoryAndCleanRowEmptiesIt() throws Exception {
        // Builds w1 through w20, so the stored history is already at its 20-entry limit before the
        // activity opens.
        StringBuilder cache = new StringBuilder("w1");
        for (int i = 2; i <= 20; i++) {
            cache.append(",w").append(i);
        }
        // Stored before the activity opens, so the activity loads it as its history.
        PreferenceHelper.setPreferenceString(RuntimeEnvironment.getApplication(), "inputcache", cache.toString());
        TvInputActivity activity = open(0);
        for (String word : new String[]{"w21", "w22"}) {
            activity.inputEdit.setText(word);
            activity.findViewById(R.id.input_complete).performClick();
            // Each press of Done sends one keycode request; the value is compared exactly as
            // given.
            assertEquals("12580", tv.nextRequest("keycode", 5000).params.get("message"));
        }
        String stored = PreferenceHelper.getPreferenceString(activity, "inputcache");
        // Two new words added to a full list of 20 must push out two old ones. String.split drops
        // trailing empty strings, so the empty-entry check catches leading or doubled commas, not
        // a trailing one.
        assertEquals(20, stored.split(",").length);
        assertFalse(Arrays.asList(stored.split(",")).contains(""));
        // The history field holds only four words, newest first, while the preference keeps 20.
        // That makes adapter position 4 the row after them, which is the clean row.
        assertEquals(Arrays.asList("w22", "w21", "w20", "w19"), activity.history);

        ListView historyList = (ListView) activity.findViewById(R.id.history_list);
        // getView builds that row straight from the adapter, so it can be clicked without the list
        // laying it out.
        historyList.getAdapter().getView(4, null, historyList).performClick();
        assertEquals(0, activity.history.size());
    }

    /** The hot words come from the cloud's keyword list. */
    @Test
    public void hotwordsComeFromTheCloud() throws Exception {
        TvInputActivity activity = open(0);
        // Keywords arrive asynchronously. The loop idles the main looper so posted results are
        // delivered, and it stops after 5 seconds, leaving the assertion to fail.
        long end = System.currentTimeMillis() + 5000;
        while (activity.hotwords.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("CCTV-1", "Harbour Lights", "weather", "news"), activity.hotwords);
    }

    private static TvInputActivity open(int version) {
        // The version extra is what the tests vary to choose between the GET and the POST form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvInputActivity.class).putExtra("version", version);
        return Robolectric.buildActivity(TvInputActivity.class, intent).setup().get();
    }
}
