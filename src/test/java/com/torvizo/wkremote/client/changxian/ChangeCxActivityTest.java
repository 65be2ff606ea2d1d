/*
 * Tests the beta-channel settings entry and ChangeCxActivity under Robolectric, with MyApp as the
 * application. setUp points api.host at a CloudStandIn server, makes a device at the TvStandIn
 * host current, and puts a CX_CHANNLE_NAME of beta into MobclickAgent's config, which the settings
 * entry reads. reported() scans the cloud server's logged request paths for a /report/cxinfo call
 * ending in a given QQ number, so tests can check what the screen sent.
 */
package com.torvizo.wkremote.client.changxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvizo.wkremote.client.MainLooper.await;

import android.app.Application;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;

import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.SettingsActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The beta-channel screen from the settings entry, against the cloud stand-in (/report/cxinfo),
 * the TV stand-in (the helper's version) and the Umeng update stand-in ("no update").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ChangeCxActivityTest {

    private CloudStandIn cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        System.setProperty("api.host", cloud.url());
        app = RuntimeEnvironment.getApplication();
        DeviceInfo device = DeviceInfo.create(java.net.InetAddress.getByName(TvStandIn.HOST));
        device.port = TvStandIn.HTTP_PORT;
        device.version = TvStandIn.VERSION;
        UdpClient.setCurrentDevice(device);
        // The settings entry checks this key; one test clears it to cover the case with no beta
        // channel.
        MobclickAgent.configParams.put("CX_CHANNLE_NAME", "beta");
        // Recorded events persist between tests, so they are cleared so that contains() sees only
        // this test's events.
        MobclickAgent.events.clear();
    }

    @After
    public void tearDown() {
        // Cleared so that later tests start with no beta channel configured.
        MobclickAgent.configParams.clear();
        System.clearProperty("api.host");
        cloud.stop();
    }

    private boolean reported(String qq) {
        for (String request : cloud.requests()) {
            // Requiring the qq parameter at the end keeps a shorter number from matching a longer
            // one: "&qq=12345" is not a suffix of "...&qq=123456".
            if (request.startsWith("/report/cxinfo") && request.endsWith("&qq=" + qq)) {
                return true;
            }
        }
        return false;
    }

    /** The settings row opens the screen only while the online config names a beta channel. */
    @Test
    public void settingsEntryNeedsABetaChannel() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference entry = settings.findPreference("changxian");
        // The click handler returns true when it opens the screen, and getNextStartedActivity
        // shows which activity was launched.
        assertTrue(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
        assertEquals(ChangeCxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MobclickAgent.events.contains("cx_update_setting_change_channel:beta"));

        MobclickAgent.configParams.clear();
        // With the config empty, the same click returns false and shows cxsetting_error instead.
        assertFalse(entry.getOnPreferenceClickListener().onPreferenceClick(entry));
        assertEquals(app.getString(R.string.cxsetting_error), ShadowToast.getTextOfLatestToast());
    }

    /** A 5 to 10 digit QQ number is reported; with no beta version out the screen says so. */
    @Test
    public void qqNumberIsCheckedAndReported() throws Exception {
        ChangeCxActivity activity = Robolectric.buildActivity(ChangeCxActivity.class).setup().get();
        // Idling runs the screen's startup work before its layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_setting_change_layout).getVisibility());
        EditText qq = (EditText) activity.findViewById(R.id.change_cx_input_qq);
        View commit = activity.findViewById(R.id.change_cx_commit);

        // 12a45 contains a letter, so it is rejected with an error toast and nothing is sent, as
        // the assertFalse below confirms.
        qq.setText("12a45");
        commit.performClick();
        assertEquals(activity.getString(R.string.R_string_change_cx_error_qq), ShadowToast.getTextOfLatestToast());

        qq.setText("123456");
        commit.performClick();
        // 123456 is six digits and passes, so the report goes out and the update check ends in
        // change_cx_updage_error; await polls until that toast appears.
        await(() -> activity.getString(R.string.change_cx_updage_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reported("123456"));
        assertFalse(reported("12a45"));
        // The accepted QQ number is also recorded as an analytics event.
        assertTrue(MobclickAgent.events.contains("cx_update_backups_qq:123456"));
    }

    /** The progress dialog's own check hears "no update" and closes instead of staying at 0%. */
    @Test
    public void progressDialogEndsWithoutUpdate() {
        ChangeCxActivity activity = Robolectric.buildActivity(ChangeCxActivity.class).setup().get();
        // The dialog is created directly for the beta channel, without going through the commit
        // button.
        UpdateProgressDialog dialog = UpdateProgressDialog.create(activity, "beta");
        dialog.show();
        assertTrue(dialog.isShowing());
        // One idle is enough for the dialog's own update check to hear no update and dismiss it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
