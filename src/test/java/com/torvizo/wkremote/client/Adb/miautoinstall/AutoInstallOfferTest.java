/*
 * Opens MainActivity2 under Robolectric with api.host pointed at a CloudStandIn and the current
 * device set to a type-5 device at 127.0.0.1. Each test then sets device.platform and taps the
 * second tab. Because the pager stays on page 0, the tap shows a dialog instead of changing pages,
 * and the test checks which screen that dialog's OK opens. The results MainActivity2 gets back
 * from the auto-install screen are fed in directly with receiveResult. tearDown takes the activity
 * through pause, stop and destroy and clears the property before stopping the cloud.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.torvizo.wkremote.client.Adb.MiHelpActivity;
import com.torvizo.wkremote.client.Adb.MiInstallerActivity;
import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.tucao.WuKongWebView;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.CloudStandIn;
import stubs.TvStandIn;

/**
 * The main screen's offer for a box found only by its port (type 5) when another tab than the
 * remote is picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class AutoInstallOfferTest {
    /** The main screen a test opened: paused after it, so that it leaves the app's bus. */
    private ActivityController<MainActivity2> main;

    private CloudStandIn cloud;
    private DeviceInfo device;
    private MainActivity2 activity;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(0);
        // The property must be set before the activity is built so the app's requests go to the
        // local cloud; tearDown clears it.
        System.setProperty("api.host", cloud.url());
        TvStandIn.loopbackWifi();
        device = DeviceInfo.create(InetAddress.getByName("127.0.0.1"));
        device.type = 5;
        UdpClient.getInstance();
        UdpClient.setCurrentDevice(device);
        // The controller is kept so tearDown can run the rest of the lifecycle.
        activity = (main = Robolectric.buildActivity(MainActivity2.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        System.clearProperty("api.host");
        cloud.stop();
    }

    private DialogFragment pickSecondTab(String dialogTag) {
        ((RadioGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab tap must not change the page; the offer dialog replaces the switch.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        // Null if no dialog with this tag was shown, so a wrong platform fails with a
        // NullPointerException in the caller.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
    }

    /** A Xiaomi box: OK starts the auto-install screen for request 5959 with the box's ip and type. */
    @Test
    public void xiaomiBoxIsOfferedTheAutoInstall() {
        device.platform = DeviceType.P_XIAOMI;
        pickSecondTab("choice").getDialog().findViewById(R.id.btn_ok).performClick();

        // Reading the started intent also removes it, so later reads see only newer starts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MiAutoInstallActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5959, started.requestCode);
        assertEquals("127.0.0.1", started.intent.getStringExtra("ip"));
        assertEquals(DeviceType.P_XIAOMI.typeId, started.intent.getIntExtra("protocolDevice", 0));
    }

    /** What the auto-install screen returns: 1 opens the help screen, RESULT_OK the failure dialog and the manual installer. */
    @Test
    public void autoInstallResultsLeadToHelpOrManualInstall() {
        device.platform = DeviceType.P_XIAOMI;
        pickSecondTab("choice").getDialog().findViewById(R.id.btn_ok).performClick();
        // The same intent is used for both results below, as if the auto-install screen returned
        // twice.
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A result code of 1 leads straight to the help screen with no dialog in between.
        shadowOf(activity).receiveResult(install, 1, null);
        assertEquals(MiHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).receiveResult(install, Activity.RESULT_OK, null);
        // The failure dialog is shown through a transaction, so the looper must run before it can
        // be found under "fail".
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fail")).getDialog()
                .findViewById(R.id.btn_ok).performClick();
        assertEquals(MiInstallerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Himedia, Honor, Kukai and Konka boxes get the help page of their protocol. */
    @Test
    public void brandProtocolBoxesGetTheirHelpPage() {
        DeviceType[] platforms = {DeviceType.P_HIMEDIA, DeviceType.P_HONOR, DeviceType.P_KUKAI, DeviceType.P_KONKA};
        String[] pages = {"himedia", "rongyao", "chuangwei", "konka"};
        // platforms[i] pairs with pages[i]; all runs share one activity, and each run removes its
        // started intent, so every pass checks only its own.
        for (int i = 0; i < platforms.length; i++) {
            device.platform = platforms[i];
            pickSecondTab("protocol_dialog").getDialog().findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent help = shadowOf(activity).getNextStartedActivity();
            assertEquals(WuKongWebView.class.getName(), help.getComponent().getClassName());
            String website = help.getStringExtra("website");
            // The website is passed as the assertion message so a mismatch shows the full address.
            assertTrue(website, website.endsWith("&page=" + pages[i]));
        }
    }
}
