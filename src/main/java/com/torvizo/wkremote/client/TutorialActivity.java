package com.torvizo.wkremote.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Full-screen picture that explains a screen the first time it is used; a touch closes it.
 */
public class TutorialActivity extends Activity {

    /**
     * Opens the tutorial only while the key is not yet marked shown in "preference", then marks it.
     */
    public static void showIfFirstTime(Activity activity, String key) {
        SharedPreferences sp = activity.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // A missing key counts as not yet shown. The flag is cleared before starting, so a second
        // call never opens the tutorial again.
        if (sp.getBoolean(key, true)) {
            sp.edit().putBoolean(key, false).apply();
            activity.startActivity(new Intent(activity, TutorialActivity.class).putExtra("key", key));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Other keys keep the layout's own background.
        if ("firsttimeintouchpad".equals(getIntent().getStringExtra("key"))) {
            findViewById(R.id.content).setBackgroundResource(R.drawable.tutorial_touchpad);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes on the lift, not the press, and every touch is consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }
}
