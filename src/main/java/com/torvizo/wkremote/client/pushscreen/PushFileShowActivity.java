/*
 * Displays a screen for pushing one local file to the currently selected remote device. onCreate
 * reads a path and a type from the launching intent and looks up a RemoteFileInfo for that type.
 * It sends a request only when the path names an existing, readable regular file and the current
 * device has an address. In that case it shares the file path through ScreenPushManager and posts
 * a device URL. Closing or going back releases the push manager, and pause and resume are
 * forwarded to RemoteControlHelper.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.http.CachedHttpClient;
import com.torvizo.wkremote.client.Control.RemoteControlHelper;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.RemoteUrlBuilder;
import com.torvizo.wkremote.client.api.push.ScreenPushManager;
import com.torvizo.wkremote.client.device.DeviceInfo;
import com.torvizo.wkremote.client.manager.UdpClient;
import com.torvizo.wkremote.client.pushscreen.files.RemoteFileInfo;

import java.io.File;

public class PushFileShowActivity extends Activity implements View.OnClickListener
{

    private Button closeButton;
    private TextView titleView;
    private File file;
    private String fileType;
    private RemoteFileInfo pushHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_file_show_act);
        titleView = (TextView) findViewById(R.id.push_file_show_title);
        closeButton = (Button) findViewById(R.id.push_file_show_close);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        String filePath = intent.getStringExtra("INTENT_KEY_FILEPATH");
        fileType = intent.getStringExtra("INTENT_KEY_FILETYPE");
        // If the lookup returns null, nothing further happens: no title, no toast and no request.
        pushHandler = MediaFolderScanner.findFolder(fileType);
        if (pushHandler != null)
        {
            // An empty or missing path skips both the toast and the request, so the screen shows
            // only its default layout.
            if (!TextUtils.isEmpty(filePath))
            {
                File check = new File(filePath);
                if (check.exists() && check.isFile() && check.canRead())
                {
                    file = check;
                    titleView.setText(String.format(getString(R.string.push_file_tv_tv), file.getName()));
                }
                else
                {
                    Toast.makeText(this, R.string.push_file_error, Toast.LENGTH_SHORT).show();
                }
            }
            
            UdpClient client = UdpClient.getInstance();
            DeviceInfo deviceInfo = client.getCurrentDevice();
            // A failed file check leaves file null, so the error toast is shown but nothing is
            // sent.
            if (file != null && deviceInfo != null && deviceInfo.address != null)
            {
                // Only the exact type "APK" gets an install URL. Every other type gets an open URL
                // that carries the handler's package id, package name and download URL.
                String url = fileType.equals("APK") ? RemoteUrlBuilder.buildPushFileInstallUrl(deviceInfo, file) : 
                    RemoteUrlBuilder.buildPushFileOpenUrl(deviceInfo, file, pushHandler.packageId, pushHandler.packageName, pushHandler.downloadUrl);
                PushFileCallback callback = new PushFileCallback(this);
                // The channel is bound before the box is told to fetch the file.
                ScreenPushManager.getInstance(this);
                ScreenPushManager.share(file.getAbsolutePath());
                // The request is posted with null parameters, and its result goes to the callback
                // that holds this activity.
                CachedHttpClient.getInstance().post(url, null, callback);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The manager is released before super.onBackPressed finishes the activity.
        ScreenPushManager.getInstance(this).release();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.push_file_show_close:
                // Routing close through onBackPressed gives it the same release step as the back
                // key.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        RemoteControlHelper.getInstance(this).onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        RemoteControlHelper.getInstance(this).onResume();
        // As in onCreate, getInstance is called here for its effect only and its result is
        // discarded.
        ScreenPushManager.getInstance(this);
    }
}
