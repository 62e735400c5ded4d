/*
 * Shows one web page inside a WebView, set up in onCreate, with lifecycle calls forwarded to the
 * WebView and to CookieSyncManager. The first page comes from an intent extra naming an asset
 * path, then from saved state, then from a string resource. Two inner clients share the activity's
 * fields. WebChromeHandler answers database-quota and geolocation requests, parking a geolocation
 * callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult settles it
 * with request code 1. WebPageClient sends every navigation through routeUrl and keeps currentUrl,
 * lastUrl and pageLoading current, which drive the refresh menu and the connection-error dialog.
 */
package com.mivorio.dev836041.app1047480;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1579446367_8f73bbb699 extends MivorioActivity {

    /**
     * Holds -1 until onCreate looks the index up through ActivityHelper. The lookup runs only
     * while the value is still -1.
     */
    int activityIndex = -1;
    private int savedCode = -1;

    /**
     * Read by routeUrl. When true, sms and smsto links skip the in-app SMS path, and any link that
     * UriUtils.isInternalUri rejects is opened outside the WebView. When false, ordinary links
     * load in the WebView.
     */
    private boolean externalLinkMode = false;
    /**
     * Set true in onPageStarted and false in onPageFinished. onCreateOptionsMenu reads it so that
     * a menu built in the middle of a load still shows the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and the prompt handler. While
     * false, every geolocation prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Last URL that started loading, excluding about:blank. Refresh and the error dialog's Retry
     * reload it, and showConnectionError compares against it to tell a failed main page from a
     * failed subresource.
     */
    private String currentUrl;

    /**
     * True between onResume and onPause. The connection-error dialog is shown only while this is
     * true.
     */
    private boolean resumed;

    /**
     * Both location permissions are requested together, always with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Geolocation answer waiting for the user. It is set before the permission request or
     * rationale dialog, and used once the result or dialog choice arrives.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    WebView webView;
    MenuItem refreshItem;

    private static InterstitialHelper interstitialHelper = new InterstitialHelper();

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it on
     * webView. A missing method or any invocation failure is swallowed, so the call becomes a
     * no-op. It does nothing while webView is null.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Website";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Website_1579446367_8f73bbb699_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitial() {
        return interstitialHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Replaces the refresh item's view with the spinner layout. Before the menu exists there is no
     * item, so onCreateOptionsMenu replays this call when pageLoading is still true.
     * onPageFinished puts the plain item back.
     */
    protected final void showLoadingIndicator() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_spinner);
    }
}

    @Override
    public final void refreshAds() {
        super.refreshAds();

        // The content ad is loaded again into the same container each time ads are refreshed.
        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, container, AdSettings.AdPlacement.CONTENT, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activityIndex == -1) {
            activityIndex = ActivityHelper.getActivityIndex(this);            }
        setActivityTitle(R.string.Website_1579446367_8f73bbb699_activity_title);

        // Must run before onResume and onPause call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        // webView is cleared when the render process is gone. Later calls check for null.
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl below, so the first navigation already goes
        // through routeUrl and the loading callbacks.
        webView.setWebChromeClient(new WebChromeHandler());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient());

        // javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Touch highlighting
        webView.getSettings().setLightTouchEnabled(true);

        // Database
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name. For example, package "a.b" gives
        // "/data/data/a.b/databases/".
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed-content mode and third-party cookies are set only on Lollipop and later, where
        // these calls exist.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is set only on versions above ECLAIR_MR1.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered to any app that views the URL with its MIME type. If none
        // exists, IntentLauncher.openUrl is tried, and a toast appears when that also finds no
        // activity.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Hand the download to an app that can view it
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    try {
                        IntentLauncher.openUrl(webView.getContext(), url);
                    } catch (android.content.ActivityNotFoundException notFound) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        String url = "";

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent, which the check below treats the
            // same as an empty string.
            url = intent.getStringExtra("com.mivorio.dev836041.app1047480.NAVIGATION_PAGE");
        }

        if (url != null && !url.equals("")) {
            url = "file:///android_asset/Website_1579446367_8f73bbb699" + url;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            // With no extra and no saved state, the start URL comes from a string resource.
            webView.loadUrl(getString(R.string.Website_1579446367_8f73bbb699_webview_content));
        }

        LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, container, AdSettings.AdPlacement.CONTENT, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Save a reference to the refresh menu item so we can show a loading indicator
        refreshItem = menu.findItem(R.id.refresh);

        // A load may have started before the options menu was created, so the spinner is applied
        // now.
        if (pageLoading) {
            showLoadingIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back first walks the WebView's history. The key reaches super only when there is no
        // history, or when webView is null after a renderer loss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                consumed = true;
            }
        }

        if (!consumed) {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }

        if (webView != null) {
            // Loads currentUrl rather than calling reload(). After an error the WebView shows
            // about:blank, and reload() would only reload that blank page.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            }
            else {
                webView.reload();
            }
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection, stops cookie syncing, and marks the activity as
        // not resumed so no error dialog is shown.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the one WebChromeHandler uses. An empty result array counts as a denial, and a
        // single denied permission denies the origin. The pending pair is cleared after use so a
        // later result cannot answer it again.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allow = false;
            if (grantResults.length > 0) {
                allow = true;
                for (int result: grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            // Results with other codes, or arriving with no pending geolocation request, go to the
            // superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order mirrors onPause: the WebView resumes, cookie sync restarts, then the error
        // dialog is allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After a renderer loss webView is null, and nothing is saved for it.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Chrome callbacks that need the activity's fields and dialogs.
     */
    final class WebChromeHandler extends WebChromeClient {

        // Grow the quota to twice the estimated size
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // For example, an estimated size of 1,000,000 bytes sets the quota to 2,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // If both permissions are already granted, the origin is allowed at once. Otherwise
            // the callback is parked and either a rationale dialog or the system request follows.
            // Every answer passes false for retain, so the choice is not remembered by WebView.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Website_1579446367_8f73bbb699.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Website_1579446367_8f73bbb699.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                }
                else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // The rationale dialog appears only when Android reports one is advisable for
                    // either permission. Its OK button starts the system request, while Cancel or
                    // dismissing the dialog denies the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446367_8f73bbb699.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446367_8f73bbb699.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String description = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The outcome arrives later in onRequestPermissionsResult
                                        // with the same code 1.
                                        ActivityCompat.requestPermissions(Website_1579446367_8f73bbb699.this, locationPermissions, 1);
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Website_1579446367_8f73bbb699.this);
                        builder.setMessage(description);
                        builder.setPositiveButton(android.R.string.ok, onClick);
                        builder.setNegativeButton(android.R.string.cancel, onClick);

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        });

                        builder.create().show();
                    }
                    else {
                        ActivityCompat.requestPermissions(Website_1579446367_8f73bbb699.this, locationPermissions, 1);
                    }
                }
            }
else {
    // Geolocation is turned off for this screen, so the origin is refused.
    callback.invoke(origin, false, false);
}
}
}

/**
 * Decides for each navigation whether the WebView loads it or another app takes it, and tracks
 * loading state and errors.
 */
final class WebPageClient extends WebViewClient {

    /**
     * Last URL routed, loaded or handed to another app. When the WebView navigates to about:blank,
     * routeUrl reloads or re-routes this value.
     */
    String lastUrl = "";

    /**
     * Acts only when the failing URL is the main page in currentUrl, so a failed image or script
     * does not blank the page. Retry reloads currentUrl, which still holds the failed page because
     * onPageStarted ignores about:blank.
     */
    private void showConnectionError(final WebView view, String failingUrl) {
        if (currentUrl != null && currentUrl.equals(failingUrl)) {
            view.loadUrl("about:blank");

            // The dialog is built only while the activity is resumed and not finishing. Otherwise
            // the page stays blank until a refresh.
            if (resumed && !isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Website_1579446367_8f73bbb699.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (currentUrl != null) {
                                    view.loadUrl(currentUrl);
                                }
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        }
    }

    /**
     * Records lastUrl, then starts the SMS intent from IntentLauncher.createSmsIntent. Any
     * exception becomes a toast, and the return value reports whether an activity started.
     */
    private boolean startExternalActivity(Uri uri, String type) {
        boolean consumed = false;

        lastUrl = uri.toString();

        try {
            Intent intent = IntentLauncher.createSmsIntent(uri, type);
            startActivity(intent);
            consumed = true;
        }
        catch (Exception ex) {
            // No activity found to handle the uri
            Toast.makeText(getApplicationContext(),
                    R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        }

        return consumed;
    }

    /**
     * Returns true when the navigation was handled here and the WebView must not load it, and
     * false to let it load. Checks run in order: UriUtils.isMivorioUri, tel, sms or smsto outside
     * external mode, mailto, geo, market, vnd.youtube, the external-link mode, and finally
     * in-WebView handling. Every scheme branch returns true even when launching failed.
     */
    private boolean routeUrl(WebView view, Uri uri) {
        boolean consumed = false;

        String scheme = uri.getScheme();
        String url = uri.toString();

        if (UriUtils.isMivorioUri(uri)) {
            if (!IntentLauncher.handleMivorioUri(Website_1579446367_8f73bbb699.this, uri)) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            }

            lastUrl = uri.toString();
            consumed = true;
        }
        else if ("tel".equals(scheme)) {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            launchIntentAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getDialUri(uri), 5432), R.string.dialer_not_available);
            consumed = true;
        }
        else if (!externalLinkMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            startExternalActivity(IntentFactory.buildUri(uri, 5432), scheme);
            consumed = true;
        }
        else if ("mailto".equals(scheme)) {
            launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
            consumed = true;
        }
        else if ("geo".equals(scheme)) {
            launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            consumed = true;
        }
        else if ("market".equals(scheme)) {
            launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            consumed = true;
        }
        else if ("vnd.youtube".equals(scheme)) {
            launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
            consumed = true;
        }
        else if (externalLinkMode) {
            Uri intentUri = null;
            String intentUrl = null;

            try {
                // local URIs stay in the WebView
                if (UriUtils.isInternalUri(uri)) {
                    lastUrl = url;
                    consumed = false;
                    return consumed;
                }

                intentUri = IntentFactory.toExternalUri(uri);
                intentUrl = intentUri.toString();
                consumed = true;
                try {
                    IntentLauncher.openUrl(view.getContext(), intentUrl);
                }
                catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(),
                            R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                }

                lastUrl = intentUrl;
            }
            catch (Exception ex) {
                // Malformed uri or activity errors
                if (UriUtils.isInternalUri(uri)) {
                    // Any exception from the conversion or the launch ends up here. The toast
                    // names the original URI when it is internal, else the converted URI if
                    // conversion succeeded, else the original. Every path consumes the navigation.
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    consumed = true;
                }
                else if (intentUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = intentUrl;
                    consumed = true;
                }
                else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    consumed = true;
                }
            }
        }
        else {
            // This asset URL is always left to the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                consumed = false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // A navigation to about:blank is replaced with lastUrl. If lastUrl uses one of the
                // handled schemes, it is routed again, so for example a stored tel URI reopens the
                // dialer. Any other URL is simply loaded again.
                final Uri pendingUri = Uri.parse(lastUrl);

                boolean doRedirect = false;

                if (pendingUri != null) {
                    String scheme2 = pendingUri.getScheme();
                    if ("mivorio".equals(scheme2) ||
                            "tel".equals(scheme2) ||
                            "mailto".equals(scheme2) ||
                            "geo".equals(scheme2) ||
                            "market".equals(scheme2) ||
                            "vnd.youtube".equals(scheme2) ||
                            "sms".equals(scheme2) ||
                            "smsto".equals(scheme2)) {
                        doRedirect = true;
                    }
                }

                if (doRedirect) {
                    // redirect back to scheme url
                    routeUrl(view, pendingUri);
                }
                else {
                    view.loadUrl(lastUrl);
                }

                consumed = true;
            }
            else {
                // An ordinary link is remembered in lastUrl and loaded by the WebView.
                lastUrl = url;
                consumed = false;
            }
        }

        return consumed;
    }

    /**
     * Stores lastUrl before launching, so a later about:blank can re-route it. A toast appears
     * only for a non-zero message id, and false is returned when no activity could start.
     */
    private boolean launchIntentAction(String action, Uri uri, int errorResourceId) {
        boolean consumed = false;

        lastUrl = uri.toString();

        try {
            Intent intent = new Intent(action, uri);
            startActivity(intent);
            consumed = true;
        }
        catch (Exception ex) {
            // No activity found to handle the uri
            if (errorResourceId != 0) {
                Toast.makeText(getApplicationContext(),
                        errorResourceId, Toast.LENGTH_SHORT).show();
            }
            consumed = false;
        }

        return consumed;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Clears the loading flag, removes the spinner and flushes cookies.
        pageLoading = false;

        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (android.view.View) null);
        }

        CookieSyncManager.getInstance().sync();

        // The blank error page clears the whole history, so Back afterwards leaves the activity
        // instead of walking through earlier pages.
        if (url.equals("about:blank")) {
            view.clearHistory();
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is skipped so that currentUrl keeps the real page for Retry and refresh.
        if (!url.equals("about:blank")) {
            currentUrl = url;
        }

        pageLoading = true;
        showLoadingIndicator();
    }

    /**
     * Older error callback. Both overloads pass the failing URL to showConnectionError.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showConnectionError(view, failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        showConnectionError(view, request.getUrl().toString());
    }

    /**
     * Destroys the dead WebView and clears the field. Returning true reports the loss as handled,
     * so the app keeps running without web content, and every later use checks webView for null.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The render process has crashed or been killed by the system

        // Destroy the WebView instance
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        // Return true to prevent app crash
        return true;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Both overloads route through routeUrl. This one takes the URI straight from the request.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return routeUrl(view, uri);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A null or empty URL is stored in lastUrl and consumed without loading.
        if (url == null || url.equals("")) {
            lastUrl = url;
            return true;
        }

        Uri uri = Uri.parse(url);
        return routeUrl(view, uri);
    }
}
}
