/*
 * Holds a text input, a character-count label and a send button, and drives a small state machine
 * that shows sending progress and then a success or failure notice. Results arrive as messages on
 * a SendResultHandler. Success shows for one second and then closes the screen. Failure shows for
 * one second and then restores the editable form.
 */
package com.torvizo.wkremote.client.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.Util.WeakHandler;
import com.torvizo.wkremote.client.api.ApiBase;

public class SendTucaoActivity extends Activity {

    FrameLayout progressBar;
    /**
     * Stays null when the launching intent has no "tid" extra.
     */
    String tid;
    TextView successView;
    TextView failureView;
    LinearLayout progressLayout;
    TextView countText, inputText, sendButton;

    boolean resumed;
    Handler handler;
    /**
     * These helpers receive the activity during field initialisation, before onCreate has found
     * any views or created handler, so those fields are still null at that point.
     */
    ApiBase.ResponseListener listener = new SendResponseListener
            (this
            );
    View.OnClickListener clickListener = new SendClickListener
            (this
            );
    private TextWatcher textWatcher =
            new SendTucaoTextWatcher(
                    this);

    /**
     * Most of these values serve both as msg.what for SendResultHandler and as setSendState
     * arguments; RESULT_SEND_HIDE_SUCCESS is used only as a message.
     */
    private static final int RESULT_SEND_IDLE = 0;
    private static final int RESULT_SEND_OK = 1;
    private static final int RESULT_SEND_FAILED = 2;
    private static final int RESULT_SEND_HIDE_SUCCESS = 3;
    private static final int RESULT_SEND_HIDE_FAILED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vomit_slot_activity);
        progressBar = (FrameLayout) findViewById(R.id.vomit_progress_bar);
        final ImageView back = (ImageView) findViewById(R.id.about_actionbar_back);
        sendButton = (TextView) findViewById(R.id.actionbar_send);
        countText = (TextView) findViewById(R.id.vomit_slot_act_text_count);
        inputText = (TextView) findViewById(R.id.vomit_slot_act_text);
        progressLayout = (LinearLayout) findViewById(R.id.vomit_send_progress_bar);
        successView = (TextView) findViewById(R.id.vomit_send_successr);
        failureView = (TextView) findViewById(R.id.vomit_send_failure);
        back.setOnClickListener(clickListener);
        inputText.addTextChangedListener(textWatcher);
        final Intent intent = getIntent();
        if (intent.hasExtra("tid")) tid = intent.getStringExtra("tid");
        // Built with this activity as its weak referent, which is what makes the cast in
        // handleMessage hold.
        handler = new SendResultHandler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * RESULT_SEND_IDLE is the in-flight state, with send disabled and progress shown.
     * RESULT_SEND_HIDE_SUCCESS has no case, so it changes nothing here, and unknown values are
     * ignored.
     */
    static void setSendState(final SendTucaoActivity s, final int state) {
        switch (state) {
            case RESULT_SEND_IDLE:
                s.sendButton.setEnabled(false);
                s.sendButton.setEnabled(false);
                s.progressBar.setVisibility(View.VISIBLE);
                s.progressLayout.setVisibility(View.VISIBLE);
                break;
            case RESULT_SEND_OK:
                s.progressBar.setVisibility(View.VISIBLE);
                s.progressLayout.setVisibility(View.GONE);
                s.failureView.setVisibility(View.GONE);
                s.successView.setVisibility(View.VISIBLE);
                break;
            case RESULT_SEND_FAILED:
                s.progressBar.setVisibility(View.VISIBLE);
                s.progressLayout.setVisibility(View.GONE);
                s.failureView.setVisibility(View.VISIBLE);
                s.successView.setVisibility(View.GONE);
                break;
            case RESULT_SEND_HIDE_FAILED:
                // Re-enabling the button here is what lets the user retry after a failure.
                s.sendButton.setEnabled(true);
                s.sendButton.setEnabled(true);
                s.progressBar.setVisibility(View.GONE);
                s.progressLayout.setVisibility(View.GONE);
                s.failureView.setVisibility(View.GONE);
                s.successView.setVisibility(View.GONE);
                break;
        }
    }

    // Toasts only while the activity is in the foreground
    static void showToast(final SendTucaoActivity s, final String msg) {
        if (s.resumed) {
            Toast.makeText(s, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private static final class SendResultHandler extends WeakHandler<Context> {

        public SendResultHandler(Context context) {
            super(context);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // The weak reference may already be cleared; the message is then dropped without
            // touching any view.
            SendTucaoActivity activity = (SendTucaoActivity) reference.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case RESULT_SEND_OK:
                        setSendState(activity, RESULT_SEND_OK);
                        // On success, successView shows at once, and 1000 ms later HIDE_SUCCESS
                        // finishes the screen.
                        sendEmptyMessageDelayed(RESULT_SEND_HIDE_SUCCESS, 1000);
                        break;
                    case RESULT_SEND_FAILED:
                        setSendState(activity, RESULT_SEND_FAILED);
                        // On failure, the failure view shows for 1000 ms, then HIDE_FAILED hides
                        // all overlays and re-enables sending.
                        sendEmptyMessageDelayed(RESULT_SEND_HIDE_FAILED, 1000);
                        break;
                    case RESULT_SEND_HIDE_SUCCESS:
                        activity.finish();
                        break;
                    case RESULT_SEND_HIDE_FAILED:
                        setSendState(activity, RESULT_SEND_HIDE_FAILED);
                        break;
                }
            }
        }
    }
}
