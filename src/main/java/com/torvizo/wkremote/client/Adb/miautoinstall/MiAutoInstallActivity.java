/*
 * Runs an automatic install of the server APK on a box and returns the outcome to its caller as a
 * result code. onCreate builds an AutoInstallController. Connection checks, key-sequence threads,
 * upload replies and install callbacks all report back as messages to ActivityMessageHandler,
 * which moves the flow on: 3 starts the key sequence, 4 shows the upload dialog, 5 starts the
 * upload, 200 and 201 end a check, and -3 ends on connection failure. Results are 101 when
 * installed, RESULT_FIRST_USER after a successful upload reply, RESULT_OK when the install ends
 * any other way, and 2457 passed on from the help page.
 */
package com.torvizo.wkremote.client.Adb.miautoinstall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torvizo.wkremote.client.Adb.ServerInstallTask;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.device.DeviceType;
import com.torvizo.wkremote.client.widget.ConfirmDialog;
import com.torvizo.wkremote.client.widget.XiaomiInstallDialog;

public class MiAutoInstallActivity extends FragmentActivity implements DialogInterface.OnCancelListener {
    private Handler handler;
    private AutoInstallController installer;
    private View progressView;
    /**
     * Set false at the end of onCreate, true in onPause and false again in onResume. Handlers and
     * callbacks read it before they show dialogs or finish.
     */
    Boolean paused;
    String ip;
    private DeviceType protocolDevice;
    /**
     * Becomes true once the ADB help page has been opened, which switches the failure dialog to
     * its _yun texts.
     */
    boolean yunInstall = false;
    /**
     * Handles the buttons of the failure dialog shown by InstallResultCallback.
     */
    ConfirmDialog.ConfirmListener dialogListener = new OpenAdbHelpListener(this);
    private static final int HANDLER_MESSAGE_AUTO_INSTALL_YUN_SUCCEED = 5;
    private static final int HANDLER_MESSAGE_AUTO_INSTALL_ACTION_SUCCEED = 3;
    private static final int HANDLER_MESSAGE_AUTO_INSTALL_XIAOMI_SUCCEED = 4;
    private static final int HANDLER_MESSAGE_CONNECT_FAILED = -3;
    /**
     * onActivityResult compares this against resultCode, not against the request code.
     */
    private static final int REQ_UPLOAD_FRIMWARE_FROM_LINK = 1;

    private static final int RESULT_INSTALLED = 101;

    XiaomiInstallDialog installDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_auto_install);
        // These extras are set by LaunchActivityListener; a missing type id falls back to 0 before
        // the lookup.
        ip = getIntent().getStringExtra("ip");
        protocolDevice = DeviceType.fromTypeId(getIntent().getIntExtra("protocolDevice", 0));
        // The handler must exist before the controller, because the controller's P_ALIYUN path
        // starts a check that posts to it.
        handler = new ActivityMessageHandler(this);
        installer = new AutoInstallController(handler, ip, protocolDevice);
        AutoInstallController controller = installer;
        // Only P_XIAOMI leaves adbConnection set, so only that type starts the connection check
        // here. P_ALIYUN reports through the check begun inside the controller.
        if (controller.adbConnection != null) {
            new Thread(new ConnectionCheckTask(controller)).start();
        }
        progressView = findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        paused = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code alone, so any activity launched from here that returns 1,
        // 2456 or 2457 triggers these actions.
        if (resultCode == REQ_UPLOAD_FRIMWARE_FROM_LINK) {
            uploadServer();
        } else if (resultCode == 2456) {
            // The ADB help page (WuKongWebView) found the box by its address: try the upload again.
            uploadServer();
        } else if (resultCode == 2457) {
            // The help page asked for a device scan, which the main screen runs.
            setResult(2457);
            finish();
        }
    }

    static final class ActivityMessageHandler extends WeakHandler<MiAutoInstallActivity> {
        public ActivityMessageHandler(MiAutoInstallActivity miAutoInstallActivity) {
            super(miAutoInstallActivity);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Returns early once the activity can no longer be reached, dropping late messages
            // from threads or tasks.
            MiAutoInstallActivity activity = reference.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                // Posted by ConnectionCheckTask after the box connects.
                case HANDLER_MESSAGE_AUTO_INSTALL_ACTION_SUCCEED:
                    AutoInstallController controller = activity.installer;
                    AdbController adbController = controller.controller;
                    Handler messageHandler = controller.handler;
                    // run the key sequence that fits the box type
                    switch (adbController.protocol) {
                        case P_XIAOMI:
                            // Each thread connects and sends its keys in the background, then
                            // posts 4 or 5 back to this handler.
                            new XiaomiInstallThread(adbController, messageHandler).start();
                            break;
                        case P_ALIYUN:
                            new AliyunInstallThread(adbController, messageHandler).start();
                            break;
                        default:
                            break;
                    }
                    break;
                // Posted by XiaomiInstallThread when its key sequence ends.
                case HANDLER_MESSAGE_AUTO_INSTALL_XIAOMI_SUCCEED:
                    if (!activity.paused) {
                        activity.progressView.setVisibility(View.INVISIBLE);
                        // The base upload address for the dialog; InstallDialogListener appends
                        // the entered text to this same address.
                        String apkUrl = String.format("http://%s:6095/", activity.ip);
                        if (!activity.paused) {
                            activity.installDialog = XiaomiInstallDialog.newInstance(apkUrl);
                            activity.installDialog.listener = new InstallDialogListener(this, activity);
                            activity.installDialog.show(activity.getSupportFragmentManager(), "xiaomi_install");
                        }
                    }
                    break;
                // Posted by AliyunInstallThread; this type uploads through ServerInstallTask
                // instead of the dialog.
                case HANDLER_MESSAGE_AUTO_INSTALL_YUN_SUCCEED:
                    activity.uploadServer();
                    break;

                // Code 200 comes from InstallCheckListener after a successful check, 201 after a
                // failed one, which shows the failure dialog.
                case 200:
                    android.widget.Toast.makeText(activity, activity.getString(R.string.install_success), android.widget.Toast.LENGTH_LONG).show();
                    activity.setResult(RESULT_INSTALLED);
                    activity.finish();
                    break;
                case 201:
                    new InstallResultCallback(activity).onInstallResult(false, null);
                    break;

                // Posted by ConnectionCheckTask when connect() fails.
                case HANDLER_MESSAGE_CONNECT_FAILED:
                    android.widget.Toast.makeText(activity, activity.getResources().getString(R.string.conn_box_failed), android.widget.Toast.LENGTH_LONG).show();
                    activity.finishInstall();
                    break;
            }

        }
    }

    /**
     * Ends the install with RESULT_OK, first closing the upload dialog if one was shown. It does
     * nothing while paused, so the activity then stays open.
     */
    final void finishInstall() {
        if (!paused) {
            if (installDialog != null) {
                installDialog.dismissAllowingStateLoss();
            }
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Installs the bundled server.apk on the box at ip; InstallResultCallback handles the outcome.
     */
    private void uploadServer() {
        ServerInstallTask task = new ServerInstallTask(this, ip, "server.apk", new InstallResultCallback(this));
        task.execute();
    }

    /**
     * A cancelled dialog closes the activity without setting a result here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by finishInstall, message 4 and the install callbacks, which skip their dialog and
        // finish work while paused.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

}
