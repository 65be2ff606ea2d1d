/*
 * Screen that checks for an update under a channel name stored in preferences and, once the user
 * submits a number, reports it and moves on to install or download. onCreate starts the check
 * through UpdateStarter, and UpdateCheckListener writes updateStatus and updateInfo back here. The
 * submit button first requires a connected device, then runs VersionChecker. Its
 * UpdateConfirmListener validates and sends the number, and BackupRequestHandler then acts on the
 * stored update result. The fields are package-visible because those listeners read and write
 * them.
 */
package com.torvizo.wkremote.client.changxian;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UpdateInfo;
import com.torvizo.channel.ChannelUtil;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.VersionChecker;
import com.torvizo.wkremote.client.Util.PreferenceUtil;
import com.torvizo.wkremote.client.device.DeviceFragmentActivity;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.util.regex.Pattern;

public class ChangeCxActivity extends AboutActivity implements View.OnClickListener {
    /**
     * Accepts only 5 to 10 digits and nothing else: "12345" matches, while "1234" and "12345a" do
     * not.
     */
    Pattern qqPattern = Pattern.compile("^\\d{5,10}$");

    EditText qqInput;
    private TextView groupQqView;
    TextView updateLogView;
    View loadingView, contentLayout;

    // 检查更新返回的状态，-1 表示还没有结果
    int updateStatus = -1;
    /**
     * Set together with updateStatus by UpdateCheckListener; it stays null until the check
     * returns.
     */
    UpdateInfo updateInfo;
    /**
     * True while a report sent by UpdateConfirmListener is pending, which blocks repeat submits.
     */
    boolean isRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_cx_act_title);
        setContentView(R.layout.act_setting_change_cx_hint);
        qqInput = (EditText) findViewById(R.id.change_cx_input_qq);
        Button commitView = (Button) findViewById(R.id.change_cx_commit);
        groupQqView = (TextView) findViewById(R.id.change_cx_neice_qq);
        updateLogView = (TextView) findViewById(R.id.change_cx_updage_log);
        loadingView = findViewById(R.id.act_setting_change_loading);
        contentLayout = findViewById(R.id.act_setting_change_layout);

        commitView.setOnClickListener(this);

        // The check runs only when the config switch (default "on") is on and the build channel is
        // not "back"; otherwise an error toast is shown.
        String cxSwitch = PreferenceUtil.getConfigString(this, "CHANGE_GONGBAN_TO_CHANGXIAN", "on");
        String gongban = ChannelUtil.getChannel(this);
        if (!gongban.equals("back") && cxSwitch.equals("on")) {
            String channelName = PreferenceUtil.getConfigString(this, "CX_CHANNLE_NAME", "");
            // An empty stored name means no check starts, so updateStatus stays -1 and a later
            // report only shows the error toast.
            if (!TextUtils.isEmpty(channelName)) {
                UpdateStarter.startUpdate(this, channelName, new UpdateCheckListener(this));
            } else {
                Toast.makeText(this, R.string.cx_no_version, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.change_cx_error, Toast.LENGTH_SHORT).show();
        }
        // Falls back to the bundled string when no group number is configured.
        String qq = PreferenceUtil.getConfigString(this, "QQ_GROUP_NEICE", getString(R.string.setting_change_cx_neice_qq));
        groupQqView.setText(qq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_cx_commit:
                // Called for its side effect before the static getCurrentDevice; the returned
                // instance is not used.
                UdpClient.getInstance();
                DeviceInfo currentDevice = UdpClient.getCurrentDevice();
                // Without a device address, the user is sent to the device list and nothing is
                // checked or reported.
                if (currentDevice == null || currentDevice.address == null) {
                    Toast.makeText(this, R.string.upload_cx_connect_device, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, DeviceFragmentActivity.class));
                    return;
                }

                // The decision comes back in UpdateConfirmListener.onResult, and only that
                // callback goes on to validate and send the number.
                VersionChecker.getInstance()
                              .checkWithResources(this, 168, getSupportFragmentManager(), R.string.cx_update_hint_dialog,
                                                  R.string.deviceinfo_upgrade_msg, new UpdateConfirmListener(this));

                break;
        }
    }
}
