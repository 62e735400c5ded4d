package com.mivorio.dev836041.app1047480;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Builds and starts the intents that hand work to other apps.
 */
public final class IntentLauncher {
    /** The extra that carries a page path under the target screen's asset folder. */
    public static final String NAVIGATION_PAGE = "com.mivorio.dev836041.app1047480.NAVIGATION_PAGE";

    private IntentLauncher() {
    }

    /**
     * Opens the screen a mivorio://&lt;ScreenClass&gt;/&lt;page&gt; link names, with the page in
     * NAVIGATION_PAGE.
     *
     * @return false when the link names no screen of the app or it cannot be started
     */
    public static boolean handleMivorioUri(Context context, Uri uri) {
        String screen = uri.getHost();
        if (screen == null || screen.isEmpty()) {
            return false;
        }
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + screen);
        // Resolving first turns an undeclared name into false instead of an exception.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        // The path keeps its leading slash, e.g. "/a.html".
        String page = uri.getPath();
        if (page != null && !page.isEmpty()) {
            intent.putExtra(NAVIGATION_PAGE, page);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** An ACTION_SENDTO intent for an sms: or smsto: link, with the link's body= text. */
    public static Intent createSmsIntent(Uri uri, String scheme) {
        // For "sms:123?body=hi" this is "123?body=hi".
        String part = uri.getSchemeSpecificPart();
        String body = null;
        int query = part.indexOf('?');
        if (query >= 0) {
            for (String pair : part.substring(query + 1).split("&")) {
                // If several body= pairs are present, the last one wins.
                if (pair.startsWith("body=")) {
                    body = pair.substring(5);
                }
            }
            // Only the number before '?' goes into the new URI.
            part = part.substring(0, query);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, part, null));
        if (body != null) {
            // "sms_body" is the extra that messaging apps read the text from.
            intent.putExtra("sms_body", body);
        }
        return intent;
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

    /** Opens the dialer with the number; no call is placed. */
    public static void dialPhone(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)),
                R.string.dialer_not_available);
    }

    /** Lets the user pick a mail app, with the address, subject and body filled in. */
    public static void sendEmail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        // EXTRA_EMAIL takes an array of addresses, not a single string.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(context, Intent.createChooser(intent, context.getString(R.string.send_using_chooser_title)),
                R.string.no_email_clients_configured);
    }

    /**
     * Opens the URL in a browser.
     *
     * @throws ActivityNotFoundException when no app can open it
     */
    public static void openUrl(Context context, String url) {
        // Unlike the helpers below, no toast is shown, so the caller must catch the exception.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens a map at "latitude,longitude", with a label on the pin. */
    public static void showMapAtCoordinates(Context context, String coordinates, String label) {
        // For "1.5,2.5" and "Home" this gives "geo:1.5,2.5?q=1.5%2C2.5(Home)"; the label in
        // parentheses names the pin.
        showMap(context, "geo:" + coordinates + "?q=" + Uri.encode(coordinates + "(" + label + ")"));
    }

    /** Opens a map searching for the address. */
    public static void showMapAtAddress(Context context, String address, String label) {
        // A 0,0 centre with q= asks the map app to search for the address instead of showing a
        // point.
        showMap(context, "geo:0,0?q=" + Uri.encode(address));
    }

    private static void showMap(Context context, String geoUri) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)), R.string.no_app_found_to_open_map_location);
    }

    /** Starts the intent, or shows the toast when no app can take it. */
    private static void start(Context context, Intent intent, int toastId) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, toastId, Toast.LENGTH_SHORT).show();
        }
    }
}
