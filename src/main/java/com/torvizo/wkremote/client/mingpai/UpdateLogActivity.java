/*
 * Shows one release's notes. The version and log text come from the launching intent's
 * INTENT_KEY_VERSION and INTENT_KEY_LOG extras, and its own layout, act_update_log, is set after
 * AboutActivity's onCreate has run.
 */
package com.torvizo.wkremote.client.mingpai;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;

public class UpdateLogActivity extends AboutActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_log);
        setTitle(R.string.update_log_title);
        TextView log_version = (TextView) findViewById(R.id.update_log_version);
        TextView log_text = (TextView) findViewById(R.id.update_log_text);
        Intent it = getIntent();
        String v_s = it.getStringExtra("INTENT_KEY_VERSION");
        String l_s = it.getStringExtra("INTENT_KEY_LOG");
        // The version is formatted into the update_log_version string; a missing extra passes null
        // into that format.
        log_version.setText(getString(R.string.update_log_version, v_s));
        log_text.setText(l_s);
    }
}
