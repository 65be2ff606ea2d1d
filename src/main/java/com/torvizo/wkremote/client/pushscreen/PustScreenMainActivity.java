/*
 * Entry screen with two buttons. The media button opens PushScreenActivity directly. The file
 * button first runs VersionChecker.checkQuietly with the value 168 and a PushStartCallback that
 * receives this activity.
 */
package com.torvizo.wkremote.client.pushscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.AboutActivity;
import com.torvizo.wkremote.client.api.VersionChecker;

public class PustScreenMainActivity extends AboutActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_screen_main_act);
		findViewById(R.id.pushfile_main_media).setOnClickListener(this);
		findViewById(R.id.pushfile_main_file).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each case starts its own flow. A click from any view other than the two buttons does
		// nothing.
		Intent mIntent = null;
		switch (view.getId()) {
		case R.id.pushfile_main_media:
			mIntent = new Intent(this, PushScreenActivity.class);
			startActivity(mIntent);
			break;
		case R.id.pushfile_main_file:
			VersionChecker.getInstance()
					.checkQuietly(this,
							168,
							new PushStartCallback(this));
			break;
		default:
			break;
		}
	}
}
