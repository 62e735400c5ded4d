package com.mivorio.dev836041.app1047480;

import android.net.Uri;

/**
 * Prepares a URI from a web page before it is handed to another app.
 */
public final class IntentFactory {
    /** The flags of the one-argument form. */
    private static final int DEFAULT_FLAGS = 0;

    private IntentFactory() {
    }

    /**
     * The URI with its scheme normalised to lower case, as other apps' intent filters expect. The
     * screens pass a flag value per scheme (5432 tel, sms, smsto and market; 5418 mailto and geo;
     * 5383 vnd.youtube); no flag changes the URI.
     */
    public static Uri buildUri(Uri uri, int flags) {
        return uri.normalizeScheme();
    }

    /** The URI handed to a browser in external-link mode. */
    public static Uri toExternalUri(Uri uri) {
        return buildUri(uri, DEFAULT_FLAGS);
    }
}
