package com.torvizo.wkremote.client.widget;

import android.app.Activity;

/**
 * Plain activity base for full pages without the app's title bar (the lock-screen remote).
 */
public class BaseActivity extends Activity {
}
