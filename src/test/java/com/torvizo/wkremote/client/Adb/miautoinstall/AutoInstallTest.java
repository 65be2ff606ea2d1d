/*
 * Robolectric tests of MiAutoInstallActivity against a local TV process started in setUp. That
 * process answers the helper's UDP and HTTP calls and the brand services, and records what they
 * receive. setUp makes that address the current device and resets ControlManager to its default
 * control; tearDown resets the control again and stops the TV, so nothing leaks between tests.
 * Each test starts the activity for one platform, drives its dialogs and uses waitFor until a
 * dialog appears or the screen finishes. It then checks the result code and the recorded keys or
 * uploads.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.torvizo.wkremote.client.MyApp;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.control.ControlManager;
import com.torvizo.wkremote.client.control.YunControl;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.tucao.WuKongWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BrandPorts;
import stubs.TvStandIn;

/**
 * The auto-install screen (request 5959) on a box found by its port, against the TV stand-in (the
 * helper's UDP and HTTP) and the brand stand-in (Xiaomi's 6095, the Aliyun store on 13510).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class AutoInstallTest {

    private TvStandIn tv;
    private DeviceInfo device;
    private MiAutoInstallActivity activity;

    @Before
    public void setUp() throws Exception {
        TvStandIn.loopbackWifi();
        tv = TvStandIn.start();
        // Turns on the brand services the tests use; what they receive is read back through
        // tv.brands().
        tv.withBrands("xiaomi", "ali");
        device = DeviceInfo.create(tv.address());
        device.type = 5;
        UdpClient.getInstance();
        UdpClient.setCurrentDevice(device);
        // Each test starts from the default control, since the store tests run detectProtocol,
        // which switches the current one.
        ControlManager.getInstance().switchControl(ControlManager.getInstance().defaultControl);
    }

    @After
    public void tearDown() {
        ControlManager.getInstance().switchControl(ControlManager.getInstance().defaultControl);
        tv.stop();
    }

    private void start(DeviceType platform) {
        device.platform = platform;
        // The activity reads the box address and the platform's typeId from these extras; platform
        // is also set on the device so both agree.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiAutoInstallActivity.class)
                .putExtra("ip", TvStandIn.HOST).putExtra("protocolDevice", platform.typeId);
        activity = Robolectric.buildActivity(MiAutoInstallActivity.class, intent).setup().get();
    }

    /**
     * Xiaomi: the key path goes to the box's own service on 6095 (a box without the helper) and
     * opens the TV's install page, the user types the rest of the link it shows, server.apk is
     * uploaded there and the screen returns 1 (the main screen's help page).
     */
    @Test
    public void xiaomiKeyPathThenTypedLinkUploadsTheHelper() throws Exception {
        start(DeviceType.P_XIAOMI);
        List<String> keys = new ArrayList<>();
        // One key is taken per poll, and the wait ends once 27 are collected, the length of the
        // expected sequence.
        waitFor(() -> {
            String key = tv.brands().nextKey("xiaomi");
            if (key != null) {
                keys.add(key);
            }
            return keys.size() == 27;
        });
        assertEquals(Arrays.asList("3", "3", "22", "22", "23", "4", "4", "4", "4", "4", "22", "22", "23", "22", "22",
                "22", "22", "22", "22", "23", "22", "22", "22", "22", "22", "22", "23"), keys);
        // With a zero timeout this checks that nothing arrived on 2081, so every key went to the
        // brand service.
        assertNull(tv.nextPacket(2081, 0));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("xiaomi_install") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("xiaomi_install")).getDialog();
        // The prompt shows the box's service address, built from the loopback host and port 6095.
        assertEquals("http://127.0.0.1:6095/", ((TextView) dialog.findViewById(R.id.dialog_xiaomi_prompt)).getText().toString());

        ((EditText) dialog.findViewById(R.id.edittext)).setText(BrandPorts.SESSION);
        // Clicking OK starts the upload, using the typed session as the path.
        dialog.findViewById(R.id.btn_ok).performClick();

        waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        // The recorded upload line is the typed session as the path, then a placeholder body and
        // the file name server.apk.
        assertEquals("/" + BrandPorts.SESSION + " placeholder server.apk\n", tv.brands().nextKey("xiaomi-upload"));
    }

    /** The box's service is gone when the link is sent: the upload fails and the screen ends. */
    @Test
    public void xiaomiUploadThatCannotConnectEndsTheScreen() throws Exception {
        start(DeviceType.P_XIAOMI);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("xiaomi_install") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("xiaomi_install")).getDialog();
        // Stopping the brand services after the dialog is shown makes the upload's connection
        // fail.
        tv.brands().stop();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(BrandPorts.SESSION);
        dialog.findViewById(R.id.btn_ok).performClick();

        waitFor(activity::isFinishing);
        // Even the failed upload finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Aliyun: the box's store installs the helper, then opens it; the screen returns 101 (the main
     * screen checks the helper).
     */
    @Test
    public void aliyunStoreInstallsThenOpensTheHelper() throws Exception {
        device.platform = DeviceType.P_ALIYUN;
        // Detection runs asynchronously; the wait makes sure YunControl is current before the
        // activity starts.
        ControlManager.getInstance().detectProtocol(RuntimeEnvironment.getApplication(), device);
        waitFor(() -> ControlManager.getInstance().current instanceof YunControl);
        start(DeviceType.P_ALIYUN);

        String install = tv.brands().nextKey("ali-store");
        // Store messages are recorded as a type number and a JSON body. Type 7 must name the
        // helper package and its download URL, with slashes escaped as the JSON encoder writes
        // them.
        assertTrue(install, install.startsWith("7 ") && install.contains("\"packageName\":\"com.torvizo.wkhelper\"")
                && install.contains("\"apkUrl\":\"http:\\/\\/appstore.example\\/appstore\\/helper.php?p=tvbox\""));
        String open = tv.brands().nextKey("ali-store");
        // Type 14 follows, naming the same package.
        assertTrue(open, open.startsWith("14 ") && open.contains("\"packageName\":\"com.torvizo.wkhelper\""));
        waitFor(activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.install_success), ShadowToast.getTextOfLatestToast());
    }

    /** A failed store install (message 201) ends the spinner with the failure dialog. */
    @Test
    public void aliyunStoreFailureShowsTheFailureDialog() throws Exception {
        // Sets the status the store replies with so that the install fails.
        tv.brands().aliInstallStatus = 0x14;
        device.platform = DeviceType.P_ALIYUN;
        ControlManager.getInstance().detectProtocol(RuntimeEnvironment.getApplication(), device);
        waitFor(() -> ControlManager.getInstance().current instanceof YunControl);
        start(DeviceType.P_ALIYUN);

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fail") != null);
        assertTrue(tv.brands().nextKey("ali-store").startsWith("7 "));
        // Only the install message was sent; no open follows a failed install.
        assertEquals(null, tv.brands().nextKey("ali-store"));
        // The failure dialog keeps the activity open.
        assertTrue(!activity.isFinishing());
    }

    /**
     * The failure dialog's help page finds the box (2456): server.apk goes through the box's install
     * session, whose code the user types from the TV, and the helper is opened on the box.
     */
    @Test
    public void helpPageRetryInstallsThroughTheSessionAndOpensTheHelper() throws Exception {
        // Without detectProtocol the default control stays current, and the screen ends at the
        // failure dialog.
        start(DeviceType.P_ALIYUN);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fail") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fail")).getDialog()
                .findViewById(R.id.btn_ok).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WuKongWebView.class.getName(), help.getComponent().getClassName());

        // Returns result code 2456 from the help page, which makes the activity show the session
        // dialog.
        shadowOf(activity).receiveResult(help, 2456, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_session) != null);
        Dialog session = ShadowDialog.getLatestDialog();
        ((EditText) session.findViewById(R.id.et_session)).setText(BrandPorts.SESSION);
        session.findViewById(R.id.btn_ok).performClick();

        waitFor(activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
        // The upload goes to the session install path, with the typed code in its query.
        assertEquals("/phoneAppInstallV2?session=" + BrandPorts.SESSION + " placeholder server.apk\n", tv.brands().nextKey("xiaomi-upload"));
        // Waits up to 5000 ms for the helper's open request, which must name the helper package.
        TvStandIn.Request open = tv.nextRequest("open", 5000);
        assertNotNull(open);
        assertEquals("com.torvizo.wkhelper", open.params.get("pkg"));
    }

    /** A wrong session code: the upload is refused and the failure dialog comes back in its retry wording. */
    @Test
    public void refusedSessionUploadShowsTheRetryFailureDialog() throws Exception {
        start(DeviceType.P_ALIYUN);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fail") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fail")).getDialog()
                .findViewById(R.id.btn_ok).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 2456, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_session) != null);
        Dialog session = ShadowDialog.getLatestDialog();
        ((EditText) session.findViewById(R.id.et_session)).setText("1234");
        // A code the box will not accept is still uploaded, as the recorded path shows, but the
        // refusal brings back the failure dialog.
        session.findViewById(R.id.btn_ok).performClick();

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("fail") != null);
        Dialog fail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fail")).getDialog();
        // On this retry the dialog's title uses the auto_install_failed_yun text.
        assertEquals(activity.getString(R.string.auto_install_failed_yun), ((TextView) fail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("/phoneAppInstallV2?session=1234 placeholder server.apk\n", tv.brands().nextKey("xiaomi-upload"));
        assertTrue(!activity.isFinishing());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Conditions are polled for up to 60 seconds before the test fails.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // delayed messages (200/201 come 1 s late) need the looper's clock moved on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep lets the activity's and the TV's network threads make progress
            // between looper steps.
            Thread.sleep(20);
        }
    }
}
