/*
 * Hosts one WebView screen: it loads an asset page named in the launching intent, saved WebView
 * state, or a configured start URL, and it routes every link click through handleUri. handleUri
 * sends tel, sms/smsto, mailto, geo, market and vnd.youtube links to other apps as intents and
 * passes app-specific URIs to IntentLauncher. Other URLs load in place unless openExternally is
 * set. The page callbacks keep refreshing and currentUrl up to date, and the options menu reads
 * them for the spinner and the refresh action. A failed main-page load is replaced by about:blank
 * and a retry dialog. Location prompts from pages wait in geoCallback and geoOrigin until
 * onRequestPermissionsResult answers them.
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

public class Website_1579447000_f89f2cffee extends MivorioActivity {
	/**
	 * Both location permissions are requested together, and onRequestPermissionsResult allows the
	 * page location access only if every returned result is granted.
	 */
	private static String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * onRequestPermissionsResult matches this code; results for any other code go to the
	 * superclass.
	 */
	private final static int LOCATION_PERMISSION_REQUEST_CODE = 1;

	/**
	 * One helper is shared by all instances through the static initializer below;
	 * shouldShowInterstitial asks it about the key "none".
	 */
	private static MivorioActivity.InterstitialHelper interstitialHelper;

	/**
	 * Null until onCreateOptionsMenu runs, so showRefreshing and onPageFinished both check it
	 * before swapping the action view.
	 */
	private MenuItem refreshMenuItem;

	int activityIndex = -1;

	private int pendingRequestIndex = -1;

	/**
	 * When true, handleUri hands URLs that are not internal to another app instead of loading
	 * them. sms/smsto links then also skip startUriIntent and take that external path.
	 */
	private boolean openExternally = false;

	/**
	 * onPageStarted sets this and onPageFinished clears it; onCreateOptionsMenu reads it so a menu
	 * created mid-load still shows the spinner.
	 */
	private boolean refreshing = false;

	/**
	 * Controls both the WebView geolocation setting in onCreate and the answer in
	 * onGeolocationPermissionsShowPrompt; while it is false, every page request for location is
	 * denied without a prompt.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Holds the WebView's pending location answer while a rationale dialog or runtime permission
	 * request is open; onRequestPermissionsResult uses it and then clears it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	static {
		interstitialHelper = new MivorioActivity.InterstitialHelper();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The last URL reported by onPageStarted other than about:blank. handleError compares failing
	 * URLs against it, and the Retry button and the refresh item reload it.
	 */
	private String currentUrl;

	@SuppressWarnings("deprecation")
	private void callWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {} catch (InvocationTargetException e) {}
		}
	}

	final class WebChromeHandler extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimated need; for example, an estimate of 5 MB gives a
			// quota of 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Only when both permissions are already held is the page answered at once with
				// allow. The last argument, false, means WebView does not remember the answer and
				// asks again next time.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1579447000_f89f2cffee.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website_1579447000_f89f2cffee.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Saved so the dialog listeners or onRequestPermissionsResult can answer the
					// page later.
					geoCallback = callback;
					geoOrigin = origin;
					// An explanation dialog is shown when the system says either permission needs
					// one. OK starts the permission request, while Cancel or dismissing the dialog
					// denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1579447000_f89f2cffee.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Website_1579447000_f89f2cffee.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						final String prompt = getString(R.string.location_permission_request);
						final android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website_1579447000_f89f2cffee.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									geoCallback.invoke(geoOrigin, false, false);
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder bldr = new android.support.v7.app.AlertDialog.Builder(Website_1579447000_f89f2cffee.this);
						bldr.setMessage(prompt).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
					} else {
						// No explanation is needed, so the request goes straight out and the
						// answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Website_1579447000_f89f2cffee.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
					}
				}
			} else {
				// Location is off for this screen, so the page is denied without asking the user.
				callback.invoke(origin, false, false);
			}
		}

	}

	/**
	 * Tracks load state for the refresh item, turns main-page load errors into a retry dialog, and
	 * decides in handleUri which navigations leave the WebView.
	 */
	final class WebViewHandler extends WebViewClient {
		/**
		 * The last URL or URI dispatched by handleUri or its intent helpers. It starts empty and
		 * is replayed when a navigation to about:blank arrives.
		 */
		String lastUrl = "";

		@Override
		public void onPageFinished(WebView view, String url) {
			refreshing = false;
			if (refreshMenuItem != null) {
				// Passing null removes the spinner action view that showRefreshing installed.
				android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (android.view.View) null);
			}
			// Flushes cookies to storage after each page; onResume and onPause start and stop the
			// background sync.
			CookieSyncManager.getInstance().sync();
			if (url.equals("about:blank")) {
				// handleError loads about:blank in place of a failed page. Clearing the history
				// here means the Back key in onKeyDown cannot step back past the blank page.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			// Skipping about:blank keeps currentUrl on the failed page, so Retry and refresh
			// reload that page instead of the blank placeholder.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			refreshing = true;
			showRefreshing();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// A WebView whose renderer has died cannot be used again, so it is destroyed and
			// nulled. Returning true tells WebView the crash was handled so the app process is
			// kept, and later code checks webView for null.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			// Both error overloads pass the failing URL on to handleError.
			handleError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			String failingUrl = request.getUrl().toString();
			handleError(view, failingUrl);
		}

		private void handleError(final WebView view, String failingUrl) {
			// Only a failure of the page currently loading counts. Failures of subresources such
			// as images have URLs other than currentUrl and are ignored.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				// Replaces the WebView error page with a blank one; onPageStarted leaves
				// currentUrl unchanged for about:blank, so Retry still has the original URL.
				view.loadUrl("about:blank");
				// The dialog appears only between onResume and onPause and while the activity is
				// not finishing, so it is never built for a screen that is not in the foreground.
				if (resumed && !Website_1579447000_f89f2cffee.this.isFinishing()) {
					final android.content.DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					};
					final android.content.DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					android.support.v7.app.AlertDialog.Builder bldr = new android.support.v7.app.AlertDialog.Builder(Website_1579447000_f89f2cffee.this);
					bldr.setTitle("No Internet connection");
					bldr.setMessage("Please check your connection and try again.");
					bldr.setPositiveButton("Retry", retryListener);
					bldr.setNegativeButton("Cancel", cancelListener);
					bldr.create().show();
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed by returning true, so nothing loads, and lastUrl
			// records that value.
			if (url != null && !url.equals("")) {
				return handleUri(view, Uri.parse(url));
			} else {
				lastUrl = url;
				return true;
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUri(view, uri);
		}

		/**
		 * Returns true when the navigation was handled here (an intent launched, a toast shown, or
		 * about:blank replayed) and false to let WebView load the URL itself. The checks run in
		 * order: app-specific URIs, tel, sms/smsto, mailto, geo, market, vnd.youtube, the
		 * openExternally path, then the asset and about:blank cases.
		 */
		private boolean handleUri(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// IntentLauncher dispatches URIs that UriUtils recognizes as the app's own. If that
			// fails, a toast reports it, but the navigation is still consumed.
			if (UriUtils.isMivorioUri(uri)) {
				boolean handled = IntentLauncher.handleMivorioUri(Website_1579447000_f89f2cffee.this, uri);
				if (!handled) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// UriUtils.getDialUri converts the link, and ACTION_DIAL opens the dialer with the
				// number filled in rather than placing the call.
				Uri telUri = IntentFactory.buildUri(UriUtils.getDialUri(uri), 5432);
				startIntent(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
				return true;
			}
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				uri = IntentFactory.buildUri(uri, 5432);
				startUriIntent(uri, scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				final Uri mailtoUri = IntentFactory.buildUri(uri, 5418);
				startIntent(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				Uri geoUri = IntentFactory.buildUri(uri, 5418);
				startIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				startIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				Uri youtubeUri = IntentFactory.buildUri(uri, 5383);
				startIntent(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
				return true;
			}

			// In external mode, URIs that UriUtils treats as internal still load in the WebView.
			// Anything else is converted with IntentFactory.toExternalUri and opened through
			// IntentLauncher.openUrl, and a missing app only shows a toast.
			if (openExternally) {
				String externalUrl = null;
				Uri externalUri = null;
				try {
					if (UriUtils.isInternalUri(uri)) {
						lastUrl = url;
						return false;
					}
					externalUri = IntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();
					try {
						IntentLauncher.openUrl(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = externalUrl;
					return true;
				} catch (Exception e) {
					String msg;
					if (UriUtils.isInternalUri(uri)) {
						String displayName = UriUtils.formatForDisplay(UriUtils.toDisplayString(uri));
						msg = getString(R.string.failed_to_open_url, displayName);
					} else if (externalUri != null) {
						msg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri));
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
						return true;
					} else {
						msg = getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri));
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}
			}

			// This asset URL is always left to the WebView, and lastUrl stays unchanged.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			if ("about:blank".equalsIgnoreCase(url)) {
				// Re-dispatch the last URI if it uses a scheme handled here,
				// otherwise load the last URL again.
				uri = Uri.parse(lastUrl);
				// handled marks that the last URI uses a scheme routed to an intent above, so
				// replaying it through handleUri reopens that app; for example, a lastUrl of
				// "mailto:a@b" launches the mail intent again. When lastUrl is empty, its parsed
				// scheme is null, so the else branch calls loadUrl with "".
				boolean handled = false;
				if (uri != null) {
					scheme = uri.getScheme();
					if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme)
							|| "sms".equals(scheme) || "smsto".equals(scheme)) {
						handled = true;
					}
				}
				if (handled) {
					handleUri(view, uri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Ordinary URLs such as http or https are remembered and left to the WebView.
			lastUrl = url;
			return false;
		}

		/**
		 * Records the URI in lastUrl before trying, so an about:blank replay can try it again; any
		 * failure, not just a missing app, shows a toast.
		 */
		private boolean startUriIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();

			try {
				Intent intent = IntentLauncher.createSmsIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Sets lastUrl first and then starts the given action on the URI. An errorMsgResId of 0
		 * suppresses the toast; every caller here passes a real resource id.
		 */
		private boolean startIntent(String action, Uri uri, int errorMsgResId) {
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMsgResId != 0) {
					Toast.makeText(getApplicationContext(), errorMsgResId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
	}

	/**
	 * Becomes null after onRenderProcessGone, which is why the lifecycle and menu code check it.
	 */
	WebView webView;

	/**
	 * True between onResume and onPause; handleError checks it before showing its dialog.
	 */
	private boolean resumed;

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	protected final boolean shouldShowInterstitial() {
		return interstitialHelper.isEnabled(this, "none");
	}

	@Override
	protected final String getActivityType() {
		return "Website";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Website_1579447000_f89f2cffee_activity_title);
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activityIndex is looked up only while it still holds the -1 unset marker.
		if (activityIndex == -1) {
			activityIndex = ActivityHelper.getActivityIndex(this);
		}
		setActivityTitle(R.string.Website_1579447000_f89f2cffee_activity_title);
		// Creates the CookieSyncManager instance that later getInstance() calls in onPageFinished,
		// onResume and onPause depend on.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeHandler());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewHandler());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The WebSQL database path is built from the package name under the app's private data
		// directory.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From Lollipop on, some http content is allowed on https pages in compatibility mode,
			// and third-party cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// zoomEnabled switches pinch zoom, the wide viewport and fit-to-overview together; the
		// on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Get notified when a download occurs so you can fire an Intent to
		// download the url.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// The download URL is first offered to any app that can view its MIME type. If
				// none exists, IntentLauncher.openUrl is tried, and a toast appears only when that
				// also finds no activity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						IntentLauncher.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException notFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The page is chosen in this order: an asset page from the NAVIGATION_PAGE extra, then
		// saved WebView state, then the configured start URL.
		String page = "";
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra returns null when the extra is absent, which the check below handles.
			page = intent.getStringExtra("com.mivorio.dev836041.app1047480.NAVIGATION_PAGE");
		}
		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/Website_1579447000_f89f2cffee" + page;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website_1579447000_f89f2cffee_webview_content));
		}

		// Loads the content ad into contentAdLayout; refreshAds reloads the same placement there.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, false);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdSettings.AdPlacement.CONTENT, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Puts the spinner layout in the refresh item; nothing happens until the menu exists.
	 */
	protected final void showRefreshing() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_spinner);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Stored so the load callbacks can swap its action view, and if a page is already loading
		// the spinner is shown at once.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (refreshing) {
			showRefreshing();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Loading currentUrl instead of calling reload() means that after an error,
				// refresh loads the failed page rather than the blank placeholder.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; the activity's own back handling runs only
		// when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the WebView in step with the activity lifecycle, and cookie sync runs only while
		// the activity is resumed.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// WebView history is saved into the same bundle, and onCreate restores it only when no
			// NAVIGATION_PAGE extra was supplied.
			webView.saveState(outState);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean handled = false;
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && geoCallback != null && geoOrigin != null) {
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						handled = true;
						geoCallback.invoke(geoOrigin, false, false);
						break;
					}
				}
				if (!handled) {
					handled = true;
					geoCallback.invoke(geoOrigin, true, false);
				}
			} else {
				handled = true;
				geoCallback.invoke(geoOrigin, false, false);
			}
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
