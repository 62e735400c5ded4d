package com.mivorio.dev836041.app1047480;

import android.content.Context;
import android.content.Intent;

/**
 * Builds and starts the intents that hand work to other apps.
 */
public final class IntentLauncher {
    private IntentLauncher() {
    }

    /** A chooser for an ACTION_SEND text/plain intent that shares the app by its name. */
    public static Intent createShareIntent(Context context) {
        String name = context.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, name);
        return Intent.createChooser(intent, context.getString(R.string.options_menu_share));
    }
}
