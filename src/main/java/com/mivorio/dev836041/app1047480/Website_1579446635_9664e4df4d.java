/*
 * Shows one web page in a WebView inside an activity built on MivorioActivity. The page comes from
 * one of three places: an asset page named in the launching intent, history restored from saved
 * state, or a URL held in string resources. PageClient decides which links the WebView loads
 * itself and which go to other apps, and it keeps lastUrl so a blank page can be replaced by the
 * link that came before it. ChromeClient answers geolocation prompts: when a permission request is
 * needed, it keeps the callback and origin in fields until onRequestPermissionsResult, with
 * request code 1, replies to them. A render crash destroys the WebView and sets it to null, so the
 * lifecycle, menu and key handlers check webView for null first.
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

public class Website_1579446635_9664e4df4d extends MivorioActivity {
    /**
     * Static, so one helper is shared by every instance of this activity; shouldShowInterstitial
     * asks it with the fixed key "none".
     */
    private static MivorioActivity.InterstitialHelper interstitialHelper = new MivorioActivity.InterstitialHelper();
    /**
     * -1 means the index has not been looked up yet; onCreate fills it once from ActivityHelper.
     */
    int activityIndex = -1;
    WebView webView;
    MenuItem refreshItem;
    private int lastId = -1;
    /**
     * The constructor sets these: links stay in the WebView, geolocation is off and zoom is on.
     * Only loading changes later, set true in onPageStarted and false in onPageFinished.
     */
    private boolean externalLinks, geolocationEnabled, zoomEnabled, loading;
    /**
     * A geolocation prompt that is waiting for the runtime permission answer;
     * onRequestPermissionsResult replies to it and then clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback;
    /**
     * currentUrl is the last page that started loading, excluding about:blank. Refresh, the
     * offline dialog's Retry, and the check that matches failing URLs all read it.
     */
    private String geoOrigin, currentUrl;
    /**
     * Both location permissions are requested together, always with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * True between onResume and onPause; the offline dialog is only shown while it is true.
     */
    private boolean resumed;

    public Website_1579446635_9664e4df4d() {
        externalLinks = false;
        loading = false;
        geolocationEnabled = false;
        zoomEnabled = true;
        geoCallback = null;
        geoOrigin = null;
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it; lookup
     * and invocation failures are ignored. Nothing happens once webView is null, for example after
     * a render crash.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
    }

    /**
     * Builds the same asset URL that onCreate loads and refuses it if any path part is "..".
     * Segments are also split on both slash kinds, so a segment holding "a\..\b" is caught too.
     * Example: "/index.html" passes, while "/../x.html" yields a ".." segment and returns false.
     */
    private static boolean isPageInsideAssets(String page) {
        Uri uri = Uri.parse("file:///android_asset/" + Website_1579446635_9664e4df4d.class.getSimpleName() + page);
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("[\\\\/]")) {
                if ("..".equals(part)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected final boolean isHomeActivity() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        // The list of activity class names is read from a string-array resource rather than built
        // in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
        return "Website";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Website_1579446635_9664e4df4d_activity_title);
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
     * After the base refresh, the content ad is reloaded into contentAdLayout, as at the end of
     * onCreate.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, false);
    }

    /**
     * Swaps the refresh icon for the spinner layout; onPageFinished removes it again. Before the
     * options menu exists, refreshItem is null and this does nothing.
     */
    protected final void refreshMenuItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_spinner);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is only looked up while it still holds the -1 default.
        if (activityIndex == -1) {
            activityIndex = ActivityHelper.getActivityIndex(this);
        }
        setActivityTitle(R.string.Website_1579446635_9664e4df4d_activity_title);
        // Creates the cookie sync singleton that getInstance in onPause, onResume and
        // onPageFinished relies on, so it must run before those calls.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // The WebView's geolocation setting is only turned on when the flag allows it; otherwise
        // ChromeClient also denies every prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept in the app's own databases directory under its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // From Lollipop on, mixed content is allowed in compatibility mode and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoom on, pinch zoom works and pages are fitted to the screen width, but the
        // on-screen zoom buttons stay hidden because display controls are off.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView; an app is asked to view the URL with its MIME
        // type. If none can, the URL is opened through IntentLauncher, and a toast is shown if
        // that fails too.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    try {
                        IntentLauncher.openUrl(webView.getContext(), url);
                    } catch (android.content.ActivityNotFoundException notFound) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String pageToLoad = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageToLoad = intent.getStringExtra("com.mivorio.dev836041.app1047480.NAVIGATION_PAGE");
        }
        if (pageToLoad != null && !pageToLoad.equals("") && isPageInsideAssets(pageToLoad)) {
            String urlToLoad = "file:///android_asset/" + Website_1579446635_9664e4df4d.class.getSimpleName() + pageToLoad;
            webView.loadUrl(urlToLoad);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website_1579446635_9664e4df4d_webview_content));
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, false);
    }

    /**
     * If a page started loading before the menu was created, loading is already true, so the
     * spinner is applied here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            refreshMenuItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key goes back in the WebView's history first, and leaves the activity only
        // when there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loading currentUrl instead of reloading means that after an error replaced the page with
     * about:blank, refresh goes back to the failed page; reload() is used only when no page has
     * started yet.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) return super.onOptionsItemSelected(item);
        if (webView != null) {
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    /**
     * Pauses the WebView, stops cookie syncing and marks the activity as not resumed, which stops
     * offline dialogs from appearing.
     */
    public void onPause() {
        super.onPause();
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * A prompt is only answered when the request code is 1 and one is pending. Access is granted
     * only if the results are non-empty and every entry is granted. Example: fine granted but
     * coarse denied gives false, and an empty result array also gives false. The answer is not
     * remembered, and the pending fields are then cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean grantAnswer = false;
        if (requestCode == 1 &&
                geoCallback != null && geoOrigin != null) {
            if (grantResults.length > 0) {
                grantAnswer = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        grantAnswer = false;
                        break;
                    }
                }
            }
            geoCallback.invoke(geoOrigin, grantAnswer, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Mirrors onPause: the WebView resumes, cookie syncing restarts and resumed becomes true.
     */
    public void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's history so the savedInstanceState branch in onCreate can restore it.
        // Nothing of it is saved when the WebView was dropped after a render crash.
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Any quota request is granted at twice the estimated size. Example: an estimate of 5
            // MB sets the quota to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * A prompt is granted at once only when geolocation is enabled and both location
         * permissions are already held. Otherwise the callback is kept and permission is
         * requested, first through an explanatory dialog when the system says one should be shown.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1579446635_9664e4df4d.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Website_1579446635_9664e4df4d.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The last argument is false, so the WebView does not remember the grant and
                    // will prompt again next time.
                    callback.invoke(origin, true, false);
                } else {
                    // Kept until onRequestPermissionsResult or the dialog answers it.
                    geoCallback = callback;
                    geoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446635_9664e4df4d.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446635_9664e4df4d.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // OK starts the same permission request as the path without
                                    // the dialog; the reply arrives in onRequestPermissionsResult.
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Website_1579446635_9664e4df4d.this,
                                                locationPermissions,
                                                1);
                                        break;
                                    }
                                    // Cancel and dismissing the dialog with Back both deny the
                                    // origin straight away.
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    }
                                }
                            }
                        };
                        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Website_1579446635_9664e4df4d.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(dialogCancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Website_1579446635_9664e4df4d.this,
                                locationPermissions,
                                1);
                    }
                }
            } else {
                // With geolocation disabled, every origin is denied without asking the user.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * The last link handled or loaded; the about:blank branch of handleUrl uses it to go back
         * to what was open before the blank page.
         */
        String lastUrl = "";

        /**
         * The API 24+ overload passes the request's Uri on; the older overload below parses the
         * string itself.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl records it.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself. The order of checks matters.
         * URIs accepted by UriUtils.isMivorioUri and the tel, mailto, geo, market and vnd.youtube
         * schemes are handled before the externalLinks branch. sms and smsto are handled here only
         * while externalLinks is false; otherwise they reach the external-link branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean retVal = false;
            String intentStr = null;
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            // These URIs go to IntentLauncher; a failure shows a toast with the URI in display
            // form, and the WebView never loads it.
            if (UriUtils.isMivorioUri(uri)) {
                if (!IntentLauncher.handleMivorioUri(Website_1579446635_9664e4df4d.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links open the dialer with the number, never dialing directly; a toast
                // appears if no dialer exists.
                openIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                openIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinks) {
                // Every link that is not internal is handed to an outside app
                Uri aUri = null;
                try {
                    // Internal URIs stay in the WebView. Any other URI is converted and opened in
                    // an outside app, and lastUrl records the converted form.
                    if (!UriUtils.isInternalUri(uri)) {
                        aUri = IntentFactory.toExternalUri(uri);
                        intentStr = aUri.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(), intentStr);
                        } catch (final ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = intentStr;
                        retVal = true;
                    } else {
                        lastUrl = url;
                        retVal = false;
                    }
                } catch (Exception ignored) {
                    if (UriUtils.isInternalUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        retVal = true;
                    } else if (aUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(aUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = intentStr;
                        retVal = true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        retVal = true;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Do nothing
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Go back to the link that was open before the blank page
                Uri oldUri = Uri.parse(lastUrl);
                // handleUri is true when the previous link used a scheme that handleUrl sends to
                // another app. In that case the URI is dispatched again rather than loaded.
                // Example: lastUrl "mailto:a@b" reopens the mail app, while an http lastUrl is
                // loaded back into the WebView.
                boolean handleUri = false;
                if (oldUri != null) {
                    final String oldScheme = oldUri.getScheme();
                    handleUri = "mivorio".equals(oldScheme) || "tel".equals(oldScheme)
                            || "mailto".equals(oldScheme) || "geo".equals(oldScheme)
                            || "market".equals(oldScheme) || "vnd.youtube".equals(oldScheme)
                            || "sms".equals(oldScheme) || "smsto".equals(oldScheme);
                }
                // The blank page itself is never loaded on this path, because retVal is true
                // either way.
                if (handleUri)
                    handleUrl(view, oldUri);
                else
                    view.loadUrl(lastUrl);
                retVal = true;
            } else {
                // Ordinary links are remembered and left for the WebView to load.
                lastUrl = url;
                retVal = false;
            }
            return retVal;
        }

        /**
         * Clears the loading flag and the spinner, and flushes cookies to storage. When the blank
         * page that replaces a failed page finishes, the back/forward list is emptied.
         */
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (android.view.View) null);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps the failed page, which Retry and refresh
            // load again.
            if (!url.equals("about:blank")) currentUrl = url;
            loading = true;
            refreshMenuItem();
        }

        /**
         * Both error overloads lead to the same dialog; this one covers API 24+ and the next
         * covers older callbacks.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showOfflineDialog(view, request.getUrl().toString());
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showOfflineDialog(view, failingUrl);
        }

        /**
         * Only an error for the page itself counts: a failing image or script has a URL that
         * differs from currentUrl and is ignored. The error page is replaced with about:blank. The
         * dialog appears only while the activity is resumed and not finishing, and its Retry
         * reloads currentUrl.
         */
        private void showOfflineDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website_1579446635_9664e4df4d.this);
                    alertDialogBuilder.setTitle("No Internet connection");
                    alertDialogBuilder.setMessage("Please check your connection and try again.");
                    alertDialogBuilder.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (currentUrl != null)
                                        view.loadUrl(currentUrl);
                                }
                            });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.create().show();
                }
            }
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.O)
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Drop the dead web view and report the event as handled so the app keeps running
            if (Website_1579446635_9664e4df4d.this.webView != null) {
                Website_1579446635_9664e4df4d.this.webView.destroy();
                Website_1579446635_9664e4df4d.this.webView = null;
            }
            return true;
        }

        /**
         * lastUrl is set before the launch so the about:blank branch can send the link again. An
         * errorId of 0 shows no toast. handleUrl ignores the return value and consumes the link
         * either way.
         */
        private boolean openIntent(String action, Uri uri, int errorId) {
            boolean retVal;
            lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
                retVal = true;
            } catch (final Exception e) {
                if (errorId != 0)
                    Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
                retVal = false;
            }
            return retVal;
        }

        /**
         * The scheme is passed on to build the intent. Any launch failure
         * shows the generic toast.
         */
        private boolean openExternalUri(Uri uri, String scheme) {
            boolean retVal;
            // Same lastUrl bookkeeping as openIntent, but the intent comes from
            // IntentLauncher.createSmsIntent instead of a plain action and URI.
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentLauncher.createSmsIntent(uri, scheme);
                startActivity(intent);
                retVal = true;
            } catch (final Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                retVal = false;
            }
            return retVal;
        }

        public void onLoadResource(WebView view, String url) {
        }
    }
}
