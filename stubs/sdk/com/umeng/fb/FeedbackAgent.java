// Stand-in for the Umeng SDK (feedback), not the SDK.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public final Context context;

    private final Conversation conversation = new Conversation();

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return conversation;
    }
}
