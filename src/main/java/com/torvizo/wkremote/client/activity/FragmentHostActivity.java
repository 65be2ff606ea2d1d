/*
 * Base fragment activity that routes volume keys through VolumeKeyHelper. A public flag records
 * whether the activity is between onResume and onPause.
 */
package com.torvizo.wkremote.client.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.torvizo.wkremote.client.Util.VolumeKeyHelper;

public class FragmentHostActivity extends FragmentActivity {
    public boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Only the saved state is passed on, to the one-argument super call.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default key handling runs only when the helper returns false.
        return VolumeKeyHelper.handleVolumeKey(this, keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so the flag already reads false while the pause is
        // dispatched.
        resumed = false;
        super.onPause();
    }
}
