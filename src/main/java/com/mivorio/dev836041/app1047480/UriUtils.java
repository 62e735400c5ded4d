package com.mivorio.dev836041.app1047480;

import android.net.Uri;
import android.webkit.URLUtil;

/**
 * Static tests and display forms for the links the web screens route.
 */
public final class UriUtils {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UriUtils() {
    }

    /** Whether the link is a mivorio: link to another screen of the app. */
    public static boolean isMivorioUri(Uri uri) {
        // Null gives false. The scheme test ignores case, so "MIVORIO:" links match too.
        return uri != null && "mivorio".equalsIgnoreCase(uri.getScheme());
    }

    /** Whether the link is a page bundled with the app, which must stay in the WebView. */
    public static boolean isInternalUri(Uri uri) {
        return uri != null && URLUtil.isAssetUrl(uri.toString());
    }

    /** The link as shown in a toast. */
    public static String toDisplayString(Uri uri) {
        // String.valueOf turns a null link into the text "null" instead of throwing.
        return String.valueOf(uri);
    }

    /** A bundled page's display string without the asset prefix. */
    public static String formatForDisplay(String display) {
        return display.startsWith(ASSET_PREFIX) ? display.substring(ASSET_PREFIX.length()) : display;
    }

    /**
     * The tel: link for the dialer. A '#' in a number (e.g. a service code) would start the
     * fragment, so it is escaped to keep it in the number.
     */
    public static Uri getDialUri(Uri uri) {
        // Uri.encode("#") is "%23", so "tel:*12#" becomes "tel:*12%23".
        return Uri.parse(uri.toString().replace("#", Uri.encode("#")));
    }
}
