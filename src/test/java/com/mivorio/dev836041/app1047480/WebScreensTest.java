/*
 * Runs the same Robolectric checks against each of six web-screen activities, with one run per
 * activity class. Each test builds a fresh activity, reaches its WebView through R.id.webView1,
 * and calls the WebViewClient, download listener, toolbar menu and back key directly. It then
 * reads what the shadows recorded: last loaded URL, next started activity, latest toast and latest
 * dialog. The runs share nothing but the screen class.
 */
package com.mivorio.dev836041.app1047480;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The six web screens share one template: each runs the same jobs. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The "{0}" pattern names each run after the Class object passed as its only argument.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Website_1579446367_8f73bbb699.class}, {Website_1579446420_5d372067c0.class},
                {Website_1579446542_52e2d6ef1d.class}, {Website_1579446635_9664e4df4d.class},
                {Website_1579447000_f89f2cffee.class}, {Facebook_1579446455_c3a791b0d2.class}});
    }

    /**
     * The runner sets this once per run through the constructor, and every helper below reads it.
     */
    private final Class<? extends Activity> screen;

    public WebScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    private String name() {
        return screen.getSimpleName();
    }

    private Activity open(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // first URL load and the menu already exist when a test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen by tapping its row on the dashboard. */
    private Activity openFromDashboard() {
        Intent intent = Screens.fromDashboard(screen);
        // A dashboard row wired to another screen fails here, before any WebView is inspected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView1);
    }

    private static ShadowWebView shadow(Activity activity) {
        return shadowOf(webView(activity));
    }

    private String configuredUrl(Activity activity) {
        // For a screen class X this looks up the string "X_webview_content"; a missing resource
        // gives id 0, and getString then throws Resources.NotFoundException.
        int id = activity.getResources().getIdentifier(name() + "_webview_content", "string", activity.getPackageName());
        return activity.getString(id);
    }

    @Test
    public void opensFromTheDashboardOnItsUrlOrOnTheAssetPageItIsGiven() {
        Activity activity = openFromDashboard();
        assertTrue(webView(activity) instanceof ExtendedWebView);
        assertEquals("http://localhost:8765/", configuredUrl(activity).substring(0, 22));
        assertEquals(configuredUrl(activity), shadow(activity).getLastLoadedUrl());

        Activity withPage = open(new Intent().putExtra(IntentLauncher.NAVIGATION_PAGE, "/news/today.html"));
        assertEquals("file:///android_asset/" + name() + "/news/today.html", shadow(withPage).getLastLoadedUrl());
    }

    @Test
    public void routesLinksToTheAppOrToOtherApps() {
        Activity activity = open(new Intent());
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning true means the WebView does not load the link; the path after the class name,
        // "/card.html", travels to the started screen as its page.
        assertTrue(client.shouldOverrideUrlLoading(view, "mivorio://Contact_1579447305_0ae7aafa69/card.html"));
        Intent screenIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Contact_1579447305_0ae7aafa69.class.getName(), screenIntent.getComponent().getClassName());
        assertEquals("/card.html", screenIntent.getStringExtra(IntentLauncher.NAVIGATION_PAGE));

        // An unknown screen name is still consumed rather than handed to the WebView, and only a
        // toast quoting the URL is shown.
        assertTrue(client.shouldOverrideUrlLoading(view, "mivorio://NoSuchScreen/page.html"));
        assertEquals(activity.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen/page.html"),
                ShadowToast.getTextOfLatestToast());

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:5550100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(view, "sms:5550100?body=Hello"));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Hello", sms.getStringExtra("sms_body"));

        // Returning false lets the WebView load the link itself, so no activity may be queued.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://localhost:8765/other.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From here startActivity throws ActivityNotFoundException when nothing resolves the
        // intent; no mail app is registered, so mailto must end in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:hello@example.com"));
        assertEquals(activity.getString(R.string.no_email_clients_configured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadWithNoAppToTakeItShowsAToast() {
        Activity activity = open(new Intent());
        // Same switch as above: no app handles the PDF, so the download listener's start attempt
        // fails into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow(activity).getDownloadListener().onDownloadStart("http://localhost:8765/a.pdf", "", "", "application/pdf", 10);
        assertEquals(activity.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshBackAndRetryReloadThePage() {
        Activity activity = open(new Intent());
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String page = "http://localhost:8765/page2.html";
        // The refresh item is expected to carry a progress action view while a page loads and to
        // lose it once loading finishes.
        client.onPageStarted(view, page, null);
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.refresh);
        assertNotNull(refresh.getActionView());
        client.onPageFinished(view, page);
        assertNull(refresh.getActionView());

        // Loading something else first shows that refresh reloads the page last started, not
        // simply the last loaded URL.
        view.loadUrl("about:blank");
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // Without history the back key could finish the activity; with it, back must call goBack
        // exactly once.
        shadowOf(view).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // A failure of the page being shown swaps in about:blank and opens a retry dialog.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host", page);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the button click before the reload is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // an image that fails is not the page
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host", "http://localhost:8765/a.png");
        // No about:blank was loaded, so the last loaded URL is still page2.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
    }
}
