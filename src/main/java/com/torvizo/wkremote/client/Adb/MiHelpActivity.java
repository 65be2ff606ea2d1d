package com.torvizo.wkremote.client.Adb;

import android.os.Bundle;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;

/**
 * Shown once server.apk was uploaded to a Xiaomi box: tells the user to finish the install on the
 * TV and open the helper there.
 */
public final class MiHelpActivity extends AboutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and title are set after super.onCreate, so they replace whatever AboutActivity
        // set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_help);
        setTitle(R.string.mi_help_title);
    }
}
