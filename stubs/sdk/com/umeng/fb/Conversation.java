// Stand-in for the Umeng SDK (feedback), not the SDK.
package com.umeng.fb;

public class Conversation {

    /** No feedback service is reached, so there are no replies to fetch. */
    public void sync(FeedbackSyncListener listener) {
    }
}
