/*
 * Stand-in for the Umeng feedback SDK: opens its conversation screen (ConversationActivity,
 * declared in the app's manifest).
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
