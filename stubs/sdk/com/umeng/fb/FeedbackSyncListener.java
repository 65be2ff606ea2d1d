// Stand-in for the Umeng SDK (feedback), not the SDK.
package com.umeng.fb;

public class FeedbackSyncListener {

    final FeedbackAgent agent;

    public FeedbackSyncListener(FeedbackAgent agent) {
        this.agent = agent;
    }
}
