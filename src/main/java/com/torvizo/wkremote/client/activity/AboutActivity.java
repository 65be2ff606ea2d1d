package com.torvizo.wkremote.client.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;

/**
 * Base of the screens with the title bar (back, title, optional right icon), which sits in the
 * action bar so setTitle works before setContentView. Started by itself it is the About screen.
 */
public class AboutActivity extends AppCompatActivity {
    public boolean resumed;
    protected TextView titleView;
    private View backView;
    private ImageView rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom view, so the default title and icon are hidden and titleView
        // exists before any subclass calls setTitle.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.about_actionbar);
        View bar = actionBar.getCustomView();
        titleView = (TextView) bar.findViewById(R.id.about_actionbar_title);
        backView = bar.findViewById(R.id.about_actionbar_back);
        rightView = (ImageView) bar.findViewById(R.id.actionbar_right);
        titleView.setText(getTitle());
        // Until a screen sets its own, the back button acts as the back key.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An exact class check: subclasses share the bar but set their own layout and title.
        if (getClass() == AboutActivity.class) {
            setContentView(R.layout.activity_about);
            setTitle(R.string.about_title);
            String version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // An empty version still fills the about_version text.
                version = "";
            }
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Needs titleView, so it works only after this class's onCreate has looked it up.
        titleView.setText(title);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setRightIcon(int resId) {
        rightView.setImageResource(resId);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets other code tell whether this screen is in front; cleared before super.onPause.
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }
}
