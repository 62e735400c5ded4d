package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity when run, e.g. once an interstitial has closed.
 */
public class ActivityLauncher implements Runnable {
    private final Context context;
    private final Intent intent;

    public ActivityLauncher(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK on the intent for this to
        // start.
        context.startActivity(intent);
    }
}
