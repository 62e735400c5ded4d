/*
 * Hosts one page in a WebView and routes its navigation. onCreate configures the WebView
 * (JavaScript, DOM and database storage, cookies, zoom, downloads) and picks the first page from a
 * navigation extra, saved state, or a string resource. UrlWebViewClient sends every navigation
 * through handleUrlOverride, which opens special schemes, and in external-handling mode most other
 * links, in outside apps. It records each target in lastUrl so the about:blank page loaded after
 * an error can replay it. ChromeWebClient parks geolocation prompts in geoCallback/geoOrigin until
 * onRequestPermissionsResult answers them, while page start and finish toggle isLoading and the
 * refresh spinner.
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

/**
 * Activity that supplies its type, title, layout and interstitial setting through the overridden
 * hooks and keeps all page state in the fields below.
 */
public class Website_1579446542_52e2d6ef1d extends MivorioActivity {

	/**
	 * Set in onCreate; onRenderProcessGone destroys it and sets it to null, which is why later
	 * callers check for null.
	 */
	WebView webView;
	/**
	 * Non-null only after onCreateOptionsMenu has run; page callbacks that fire earlier skip the
	 * spinner update.
	 */
	MenuItem refreshItem;
	/**
	 * Updated in onPageStarted for every URL except about:blank, so refresh and retry return to
	 * the last real page.
	 */
	private String currentUrl; // current URL displayed in the webView
	/**
	 * Set in onResume and cleared in onPause; handleLoadError checks it before showing its dialog.
	 */
	private boolean isResumed; // indicates whether this activity object is attached and running
	/**
	 * Both permissions are requested together under request code 1, the code
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	/**
	 * Only filled when still -1, so an index already assigned is kept.
	 */
	int activityIndex = -1; // this value will be set in onCreate()
	private int pendingValue = -1;
	/**
	 * When true, handleUrlOverride opens non-internal links outside the app, and sms/smsto links
	 * skip their own branch and take that path instead.
	 */
	private boolean externalHandlingEnabled = false;
	/**
	 * True between onPageStarted and onPageFinished; onCreateOptionsMenu reads it so a menu built
	 * mid-load still shows the spinner.
	 */
	private boolean isLoading = false;
	/**
	 * Drives both the WebView geolocation setting in onCreate and whether ChromeWebClient denies
	 * every location prompt at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Applied together to built-in zoom, zoom support, overview mode and wide viewport in
	 * onCreate.
	 */
	private boolean zoomSupported = true;
	/**
	 * Static, so one helper is shared by every instance of this activity; shouldShowInterstitial
	 * queries it with the key "none".
	 */
	private static MivorioActivity.InterstitialHelper adHelper = new MivorioActivity.InterstitialHelper();

	/**
	 * With geoOrigin, holds a geolocation request while a dialog or system prompt is open; both
	 * are cleared once onRequestPermissionsResult answers.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name and invokes it, ignoring lookup or
	 * invocation failures; a null webView makes it a no-op.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// Use reflection to call method only if it exists
				WebView.class.getMethod(methodName).invoke(webView);

			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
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
		return getString(R.string.Website_1579446542_52e2d6ef1d_activity_title);
	}

	@Override
	protected final boolean shouldShowInterstitial() {
		return this.adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void refreshAds() {
		// Refreshes the superclass ads first, then loads the content ad into contentAdLayout as
		// onCreate does.
		super.refreshAds();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdSettings.AdPlacement.CONTENT, false);
	}

	// Update the refresh icon on the action bar
	protected final void updateRefreshItem() {
		// The spinner layout replaces the icon; onPageFinished sets the action view back to null
		// to restore it.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_spinner);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		if (activityIndex == -1) {
			activityIndex = ActivityHelper.getActivityIndex(this);
		}

		setActivityTitle(R.string.Website_1579446542_52e2d6ef1d_activity_title);

		// CookieSyncManager must exist before onResume and onPause call getInstance() to start and
		// stop syncing.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeWebClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new UrlWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, e.g. package com.example.app gives
		// /data/data/com.example.app/databases/.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);

		webView.getSettings().setDomStorageEnabled(true);

		// Mixed-content mode and third-party cookie acceptance exist only from Lollipop on, hence
		// the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Custom plugins are supported if version > 7.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomSupported);
		// On-screen zoom buttons stay hidden even when zoom is supported; pinch zoom still works.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomSupported);
		webView.getSettings().setLoadWithOverviewMode(zoomSupported);
		webView.getSettings().setUseWideViewPort(zoomSupported);

		// Downloads go to an app that views the URL with its MIME type; if none exists,
		// IntentLauncher.openUrl tries the plain URL, and only if that also finds no activity is a
		// toast shown.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (android.content.ActivityNotFoundException anf) {
					try {
						IntentLauncher.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException notFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String subPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			subPage = intent.getStringExtra("com.mivorio.dev836041.app1047480.NAVIGATION_PAGE");
		}
		if (subPage != null && !subPage.equals("")) {
			String urlString = "file:///android_asset/Website_1579446542_52e2d6ef1d" + subPage;
			webView.loadUrl(urlString);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website_1579446542_52e2d6ef1d_webview_content));
		}

		// Adding content ad
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdSettings.AdPlacement.CONTENT, false);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can swap its action view; if a load is already running, the
		// spinner is applied at once.
		refreshItem = menu.findItem(R.id.refresh);
		// Update the UI to reflect current state
		if (isLoading)
			updateRefreshItem();


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks WebView history first; only when there is none does the activity handle the
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		// Handle item selection
		switch (menuItem.getItemId()) {

			case R.id.refresh:
				if (webView != null) {
					// Loads currentUrl rather than reloading, so after an error replaced the page
					// with about:blank, refresh returns to the last real page; reload() is the
					// fallback before any page has started.
					if (currentUrl != null)
						webView.loadUrl(currentUrl);
					else
						webView.reload();
				}
				return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and stops cookie syncing; clearing isResumed keeps handleLoadError
		// from showing dialogs while paused.
		callWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
		isResumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only request code 1 while a geolocation request is pending; anything else goes
		// to the superclass.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean success = false;
		// An empty result array counts as denied; otherwise every entry must be GRANTED, e.g.
		// {GRANTED, DENIED} gives false.
		if (grantResults.length > 0) {
			success = true;
			for (int grantResult : grantResults) {
				// If there is one result that is not GRANTED then not all permissions were granted.
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					success = false;
					break;
				}
			}
		}

		// The third argument false means the answer is not retained, so the page is asked again
		// next time; the pending fields are then cleared.
		geoCallback.invoke(geoOrigin, success, false);
		geoCallback = null;
		geoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Mirrors onPause: resumes the WebView, restarts cookie syncing and marks the activity as
		// running.
		callWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The activity's state is saved, then the WebView's; onCreate restores the WebView's when no
		// navigation extra is present.
		super.onSaveInstanceState(outState);
		// Saves the WebView state after the activity's, for onCreate to restore when no navigation
		// extra is present.
		if (webView != null)
			webView.saveState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	final class ChromeWebClient extends WebChromeClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size each time the quota is exceeded, e.g. an estimate of
			// 5 MB gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation off, every prompt is denied without asking the user.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Are the location permissions already granted?
			if (ContextCompat.checkSelfPermission(Website_1579446542_52e2d6ef1d.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Website_1579446542_52e2d6ef1d.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Both permissions already held, so the origin is allowed without storing the
				// callback.
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before asking, so onRequestPermissionsResult or the dialog listeners can
			// answer the page later.
			geoCallback = callback;
			geoOrigin = origin;

			// Prompt for the location permissions
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446542_52e2d6ef1d.this, Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446542_52e2d6ef1d.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				// When no rationale is needed, the system prompt is shown directly and its answer
				// arrives in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(Website_1579446542_52e2d6ef1d.this, locationPermissions, 1);
				return;
			}

			// Reached when a rationale should be shown: an explanatory dialog comes first and OK
			// repeats the same request.
			String message = getString(R.string.location_permission_request);

			// User has already denied the ask so we show our own dialog
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// OK hands over to the system prompt; Cancel denies the page straight away.
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE: // Ok Selected
							// Request permission
							ActivityCompat.requestPermissions(Website_1579446542_52e2d6ef1d.this, locationPermissions, 1);
							break;

						case DialogInterface.BUTTON_NEGATIVE: // Cancel Selected
							// Call callback with permission not granted
							geoCallback.invoke(geoOrigin, false, false);
							break;
					}
				}
			};

			// Dismissing the dialog without a button also denies, so the page gets an answer on
			// every path.
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Dialog has been cancelled, so call callback with permission not granted
					geoCallback.invoke(geoOrigin, false, false);
				}
			};

			new android.support.v7.app.AlertDialog.Builder(Website_1579446542_52e2d6ef1d.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, onClickListener)
					.setNegativeButton(android.R.string.cancel, onClickListener)
					.setOnCancelListener(onCancelListener)
					.create()
					.show();
		}
	}

	final class UrlWebViewClient extends WebViewClient {
		/**
		 * Last URL routed through this client, opened outside or in the WebView; replayed when the
		 * about:blank page that follows an error is requested.
		 */
		String lastUrl = "";

		/**
		 * Records the URI, starts the intent built by IntentLauncher.createSmsIntent and returns
		 * whether it started; any exception shows a toast instead.
		 */
		private boolean launchExternalIntent(final Uri uri, final String scheme) {
			lastUrl = uri.toString();

			boolean result = false;
			try {
				Intent intent = IntentLauncher.createSmsIntent(uri, scheme);
				startActivity(intent);
				result = true;
			} catch (Exception e2) {
				Toast.makeText(Website_1579446542_52e2d6ef1d.this.getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();
			}
			return result;
		}

		/**
		 * Same pattern for any action and URI; an errorMsgId of 0 fails without a toast.
		 */
		private boolean startIntentActivity(String action, Uri uri, int errorMsgId) {
			lastUrl = uri.toString();
			boolean result = false;
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				result = true;
			} catch (Exception e2) {
				if (errorMsgId != 0) {
					Toast.makeText(Website_1579446542_52e2d6ef1d.this.getApplicationContext(),
							errorMsgId,
							Toast.LENGTH_SHORT).show();
				}
			}

			return result;
		}

		/**
		 * Returns true when the navigation is handled here and the WebView must not load it, false
		 * to let the WebView load it. Checks run in order: Mivorio URIs, fixed external schemes,
		 * external-handling mode, the base asset URL, about:blank, then the default.
		 */
		private boolean handleUrlOverride(WebView wv, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Uris matched here are opened outside of the web view.
			if (UriUtils.isMivorioUri(uri)) {
				if (!IntentLauncher.handleMivorioUri(Website_1579446542_52e2d6ef1d.this, uri)) {
					Toast.makeText(Website_1579446542_52e2d6ef1d.this.getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// Handle some specific intents always with an external app.
			if ("tel".equals(scheme)) {
				// tel links always go to the dialer with ACTION_DIAL, after UriUtils.getDialUri
				// and IntentFactory.buildUri rewrite the URI.
				Uri telUri = IntentFactory.buildUri(UriUtils.getDialUri(uri), 5432);
				startIntentActivity(Intent.ACTION_DIAL, telUri,
						R.string.dialer_not_available);
				return true;

			} else if (!externalHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {

				// Only reached when external handling is off; with it on, SMS links go through the
				// generic external path below.
				Uri smsUri = IntentFactory.buildUri(uri, 5432);
				launchExternalIntent(smsUri, scheme);
				return true;

			} else if ("mailto".equals(scheme)) {
				// mailto, geo, market and vnd.youtube each open with ACTION_VIEW and their own
				// toast text; every scheme branch returns true even when the launch fails, so the
				// WebView never loads these schemes.
				Uri mailUri = IntentFactory.buildUri(uri, 5418);
				startIntentActivity(Intent.ACTION_VIEW, mailUri,
						R.string.no_email_clients_configured);
				return true;

			} else if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.buildUri(uri, 5418);
				startIntentActivity(Intent.ACTION_VIEW, geoUri,
						R.string.no_app_found_to_open_map_location);
				return true;

			} else if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				startIntentActivity(Intent.ACTION_VIEW, marketUri,
						R.string.no_app_found_to_open_market_link);
				return true;

			} else if ("vnd.youtube".equals(scheme)) {
				Uri videoUri = IntentFactory.buildUri(uri, 5383);
				startIntentActivity(Intent.ACTION_VIEW, videoUri,
						R.string.no_app_found_to_open_url);
				return true;
			}

			// In this mode every remaining URL leaves the app unless UriUtils.isInternalUri reports
			// it, in which case the WebView loads it itself.
			if (externalHandlingEnabled) {
				// We have decided to open all urls externally
				Uri extUri = null;
				String extUrlString = null;
				try {
					// Internal URIs stay in the WebView even in this mode.
					if (UriUtils.isInternalUri(uri)) {
						// Let the web view load this url
						lastUrl = urlString;
						return false;
					}

					// Converted by IntentFactory.toExternalUri before opening; a missing app only
					// shows a toast, while any other exception lands in the outer catch.
					extUri = IntentFactory.toExternalUri(uri);
					extUrlString = extUri.toString();
					try {
						IntentLauncher.openUrl(wv.getContext(), extUrlString);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(Website_1579446542_52e2d6ef1d.this.getApplicationContext(),
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					// The toast and lastUrl use the original URI for internal ones, the converted
					// URI if conversion succeeded, and the original otherwise.
					if (UriUtils.isInternalUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					} else if (extUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(extUri)), Toast.LENGTH_SHORT).show();
						lastUrl = extUrlString;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					return true;
				}

				lastUrl = extUrlString;
				return true;
			}

			// The webview is asking us to open the base url.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}

			// This is the loading of the blank page that replaces an html error page.
			if ("about:blank".equalsIgnoreCase(urlString)) {
				// about:blank is requested after handleLoadError replaced a failed page, so the
				// URL to retry is recovered from lastUrl.
				Uri pendingUri = Uri.parse(lastUrl);
				boolean pendingUriIsCustomScheme = false;


				if (pendingUri != null) {
					String pendingScheme = pendingUri.getScheme();
					if ("mivorio".equals(pendingScheme)
							|| "tel".equals(pendingScheme)
							|| "mailto".equals(pendingScheme)
							|| "geo".equals(pendingScheme)
							|| "market".equals(pendingScheme)
							|| "vnd.youtube".equals(pendingScheme)
							|| "sms".equals(pendingScheme)
							|| "smsto".equals(pendingScheme)) {
						pendingUriIsCustomScheme = true;
					}
				}
				// If we have a custom url then try to handle it here
				if (pendingUriIsCustomScheme) {
					// Cannot loop back into this branch, since a URI with one of these schemes is
					// never about:blank.
					handleUrlOverride(wv, pendingUri);
				} else {
					wv.loadUrl(lastUrl);
				}
				return true;
			}

			// All other cases just let the webView handle it
			lastUrl = urlString;
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(final WebView wv, String url) {
			// Clears the loading flag and spinner and flushes cookies to storage.
			isLoading = false;

			// Stop the animation
			if (refreshItem != null) android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (android.view.View) null);

			CookieSyncManager.getInstance().sync();

			// The webView is loading the blank page that replaced an error page so lets erase the history
			if (url.equals("about:blank")) {
				// Erasing history here keeps Back from returning to the failed page or the blank
				// page.
				wv.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is excluded so currentUrl keeps the real page for retry and refresh.
			if (!url.equals("about:blank"))
				currentUrl = url;

			isLoading = true;
			updateRefreshItem();

		}

		/**
		 * Compares against currentUrl, so a failing subresource on the page (a different URL) is
		 * ignored. The blank page loads even while paused; only the dialog is skipped then.
		 */
		private void handleLoadError(final WebView wv, String failedUrl) {
			// Only show a dialog if it was the current url that failed
			if (currentUrl == null || !currentUrl.equals(failedUrl)) return;

			// We want to load a blank page to get rid of the error page
			wv.loadUrl("about:blank");

			// Make sure we have not switched to the task manager while we are working
			if (!isResumed || isFinishing()) return;

			// Show a no connection box
			android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(Website_1579446542_52e2d6ef1d.this);

			// Setting Dialog Title
			alertDialog.setTitle("No Internet connection");
			// Setting Dialog Message
			alertDialog.setMessage("Please check your connection and try again.");

			// Setting Retry Button
			alertDialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Retries the page that failed, which currentUrl still holds because
					// about:blank never overwrites it.
					if (currentUrl != null) wv.loadUrl(currentUrl);
				}
			});

			// Setting Cancel Button
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			alertDialog.create().show();
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(final WebView wv, int errorCode,
									String description, String failingUrl) {
			// Older callback for main-page errors; both variants share the same handling.
			handleLoadError(wv, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
			// Fires for any resource, so the failing URL is extracted and handleLoadError's
			// current-page check filters out subresources.
			String failingUrl = request.getUrl().toString();
			handleLoadError(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true reports the renderer loss as handled so the process is not killed;
			// the dead WebView is destroyed and the field nulled, which the null checks elsewhere
			// rely on.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		@SuppressWarnings("deprecation")
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView wv, final WebResourceRequest request) {
			Uri uri = request.getUrl();
			// Newer callback; both overloads delegate to handleUrlOverride.
			return handleUrlOverride(wv, uri);
		}

		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(final WebView wv, String urlString) {
			// A null or empty URL is stored in lastUrl and swallowed without loading.
			if (urlString == null || urlString.equals("")) {
				lastUrl = urlString;
				return true;
			}

			Uri uri = Uri.parse(urlString);
			return handleUrlOverride(wv, uri);
		}
	}
}
