// Stand-in for the Umeng SDK (feedback), not the SDK.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a label here, while the Umeng SDK's screen shows the feedback conversation.
        TextView text = new TextView(this);
        text.setText("Feedback");
        setContentView(text);
    }
}
