/*
 * Full-screen, transparent one-time overlay that shows a tutorial image. newInstanceIfFirst
 * consumes a boolean preference flag, so a dialog is created only the first time a key is seen.
 * onCreateView loads the image from the "res_id" argument, installs a TouchDismissListener and
 * schedules message 288 on DismissHandler. The showing flag guards show and
 * dismissAllowingStateLoss so each acts once per display, and an early dismiss cancels the pending
 * auto-dismiss.
 */
package com.torvizo.wkremote.client.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torvizo.wkremote.client.R;

public final class TutorialDialog extends DialogFragment {
    /**
     * True between a successful show and the next dismiss. Both overrides check it to avoid a
     * double show or double dismiss.
     */
    public boolean showing;
    ImageView image;
    Handler handler = new DismissHandler(this);

    // Returns a dialog only the first time for the given preference key, otherwise null.
    public static TutorialDialog newInstanceIfFirst(int resId, String str, Context context) {
        TutorialDialog dialog = null;
        SharedPreferences sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
        // A missing key counts as the first time. The flag is cleared right away, so the tutorial
        // is not offered again even if the caller never shows it.
        if (sp.getBoolean(str, true)) {
            dialog = new TutorialDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("res_id", resId);
            dialog.setArguments(bundle);
            sp.edit().putBoolean(str, false).apply();
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tutorial, container, false);
        view.setOnTouchListener(new TouchDismissListener(this));
        image = (ImageView) view.findViewById(R.id.content);

        Bundle bundle = getArguments();
        // Depends on arguments set by newInstanceIfFirst; a dialog built another way has no
        // bundle.
        int resId = bundle.getInt("res_id");
        image.setBackgroundResource(resId);

        // Auto-dismisses after 5000 ms. dismissAllowingStateLoss removes this message if the
        // dialog closes earlier.
        handler.sendEmptyMessageDelayed(288, 5000L);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // requestWindowFeature must come before the dialog's content is set, which happens later
        // in the fragment lifecycle.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // A dim amount of zero with FLAG_DIM_BEHIND keeps the flag set but leaves the background
        // undimmed.
        layoutParams.dimAmount = 0;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Clearing the flag first means the delayed message and a touch cannot both dismiss.
        if (showing) {
            showing = false;
            if (handler != null) {
                handler.removeMessages(288);
            }
            try {
                // Exceptions from the framework dismiss are swallowed.
                super.dismissAllowingStateLoss();
            } catch(Exception ignored) {
            }
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String name) {
        // Repeat calls while showing are ignored. The flag is set after super.show, so a show that
        // throws leaves it false.
        if (!showing) {
            super.show(fragmentManager, name);
            showing = true;
        }
    }

}
