/*
 * Installs the helper app on a box by hand. A button opens InstallUrlDialog, which reads the
 * number shown on the TV's install page. It posts the bundled server.apk asset as a multipart
 * upload to port 6095 of the current device, under that number as the path.
 * MiInstallResponseHandler then handles the reply. The activity tracks whether it is paused.
 */
package com.torvizo.wkremote.client.Adb;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.manager.UdpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Manual install on a Xiaomi box: the TV's phone-install page shows a number, the user types it in
 * InstallUrlDialog and server.apk is uploaded to http://box:6095/number.
 */
public final class MiInstallerActivity extends AboutActivity {
    /**
     * True from onPause until the next onResume.
     */
    boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_installer);
        setTitle(R.string.mi_installer_title);
        findViewById(R.id.btn_mi_installer_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InstallUrlDialog().show(getSupportFragmentManager(), "install_url");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * Asks the number; OK swaps the input for a spinner and uploads, MiInstallResponseHandler
     * handles the reply.
     */
    public static final class InstallUrlDialog extends DialogFragment implements View.OnClickListener {
        MiInstallerActivity installer;
        EditText editText;
        ProgressBar progressBar;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast requires the dialog to be shown from a MiInstallerActivity, since the asset
            // stream is opened through it.
            installer = (MiInstallerActivity) getActivity();
            View view = inflater.inflate(R.layout.dialog_install_url, container, false);
            editText = (EditText) view.findViewById(R.id.et_install_url);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_install_url);
            view.findViewById(R.id.btn_ok).setOnClickListener(this);
            view.findViewById(R.id.btn_cancel).setOnClickListener(this);
            return view;
        }

        @Override
        public final void onClick(View v) {
            // Only OK and Cancel are registered, so any click other than Cancel starts the upload.
            if (v.getId() == R.id.btn_cancel) {
                dismissAllowingStateLoss();
                return;
            }
            // INVISIBLE keeps the input's space, so the dialog keeps its size while the spinner
            // shows.
            editText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            String url = String.format("http://%s:6095/%s", UdpClient.getCurrentDevice().address.getHostAddress(),
                    Uri.encode(editText.getText().toString()));
            try {
                // The asset is streamed into the request rather than loaded into memory first.
                InputStream is = installer.getAssets().open("server.apk", AssetManager.ACCESS_STREAMING);
                RequestParams params = new RequestParams();
                // The part is named "file", and server.apk is sent as its file name.
                params.put("file", is, "server.apk");
                new AsyncHttpClient().post(url, params, new MiInstallResponseHandler(this));
            } catch (IOException e) {
                e.printStackTrace();
                dismissAllowingStateLoss();
            }
        }
    }
}
