/*
 * Shows one web page inside a WebView, with a content ad area and a refresh menu item, on top of
 * the app's own activity base class. onCreate sets up the WebView and attaches two clients before
 * loading a page. PageViewClient handles navigation and load errors, and ChromeClient handles
 * storage quota and geolocation. The page loaded is a bundled asset page named in the launching
 * intent, else the saved WebView state, else the configured start URL. PageViewClient keeps
 * pageUrl, loading and lastUrl up to date, and the refresh item, the spinner, the retry dialog and
 * the about:blank handling read them. Links with tel, mailto, geo, market, YouTube or SMS schemes
 * go to other apps through intents, and a geolocation prompt that needs runtime permission waits
 * in geoCallback and geoOrigin until onRequestPermissionsResult answers it with request code 1.
 */
package com.mivorio.dev836041.app1047480;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.lang.reflect.Method;

public class Website_1579446420_5d372067c0 extends MivorioActivity {
	/**
	 * Both location permissions are checked in the geolocation prompt and requested together, so
	 * the result array in onRequestPermissionsResult has one entry for each element here.
	 */
	private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	WebView webView;
    @SuppressWarnings("WeakerAccess")
    MenuItem refreshItem;
    /**
     * Last top-level URL whose load started, never about:blank; refresh and the retry dialog use
     * it to get back to the real page after a blank page has replaced it.
     */
    private String pageUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed;
    int activityIndex = -1;
	private int lastId = -1;
	private boolean externalLinks = false;
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static InterstitialHelper interstitialHelper = new InterstitialHelper();

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityType() {
		return "Website";
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Website_1579446420_5d372067c0_activity_title);
	}

	@Override
	protected final boolean shouldShowInterstitial() {
		return interstitialHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();
		this.initAd();
    }

	/**
	 * Swaps the refresh icon for a spinner layout; does nothing before the options menu exists,
	 * which onCreateOptionsMenu makes up for by checking loading.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_spinner);
		}
	}

	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu built in the middle of a load
	 * still starts the spinner.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation request, held from the prompt until the permission result arrives; both
     * are set back to null once onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. A
     * missing method, or one that throws, is skipped silently, so the lifecycle callback carries
     * on. Nothing happens when webView is null, as after the render process is gone.
     */
    private void callWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(this.webView);
            } catch (NoSuchMethodException ex) {
                // Ignore
            } catch (IllegalAccessException ex) {
                // Ignore
            } catch (InvocationTargetException ex) {
                // Ignore
            }
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The activity index is looked up once per instance, while it is still at its -1 sentinel.
        if (activityIndex == -1) {
            activityIndex = ActivityHelper.getActivityIndex(this);
        }

		setActivityTitle(R.string.Website_1579446420_5d372067c0_activity_title);

        // Created before any syncing, since onResume, onPause and onPageFinished all call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is turned on in the WebView only when the flag is set; ChromeClient reads
        // the same flag and denies every prompt when it is off.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new PageViewClient());
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLightTouchEnabled(true);
        settings.setDatabaseEnabled(true);
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        settings.setDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);

        // Mixed content mode and third-party cookie acceptance exist only from Lollipop on, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Enable zooming on pages depending on configured options
        //
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        // Don't display zoom controls... just support pinch zoom
        webView.getSettings().setDisplayZoomControls(false);
        // Enable general zoom features
        webView.getSettings().setSupportZoom(zoomEnabled);

        // With zoomEnabled true, pages open zoomed out to their full width and follow the page's
        // viewport tag.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView saves no downloads itself. The URL is first offered as a view intent typed
        // with the server's MIME type, then through IntentLauncher.openUrl, and a toast appears
        // only when neither finds an app.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ignored) {
                    try {
                        IntentLauncher.openUrl(webView.getContext(), url);
                    } catch (android.content.ActivityNotFoundException notFound) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

		String filename = "";
		Intent i = this.getIntent();
		if (i != null) {
            String page = i.getStringExtra("com.mivorio.dev836041.app1047480.NAVIGATION_PAGE");
            if (page != null) {
                filename = page;
            }
		}

		// Saved state is restored only when no asset page was requested, so a page named in the
		// intent wins over the previous history.
		if (filename == null || filename.equals("")) {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(this.getString(R.string.Website_1579446420_5d372067c0_webview_content));
			}
		} else {
			filename = "file:///android_asset/Website_1579446420_5d372067c0" + filename;
			webView.loadUrl(filename);
		}

		this.initAd();
	}

    /**
     * Fills the contentAdLayout container with a content-placement ad; called when the activity is
     * created and again from refreshAds.
     */
    private void initAd() {
		AdLoader.loadAd(
			this,
			(LinearLayout) this.findViewById(R.id.contentAdLayout),
			AdSettings.AdPlacement.CONTENT,
			false
		);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu may be built after a page has already started loading, when the earlier
        // startRefreshAnimation call found refreshItem null, so the spinner is started here
        // instead.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and falls through to the inherited handling only
		// when there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh : {
				if (webView != null) {
					// Loads pageUrl rather than reloading the current entry, because after a
					// failed load the WebView shows about:blank and reload would only repeat the
					// blank page; plain reload is used before any page has started.
					if (pageUrl != null) {
						webView.loadUrl(pageUrl);
					} else {
						webView.reload();
					}
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
        // The WebView's own pause and the cookie sync stop while the activity is hidden; resumed
        // turning false also blocks the error dialog.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 1 with a pending geolocation callback is handled here; any other
		// result goes to the base class.
		if (requestCode == 1 && this.geoCallback != null && this.geoOrigin != null) {
			boolean granted = true;
			// Every entry must be granted: results {GRANTED, DENIED} give false, and an empty
			// array, which arrives when the request is interrupted, also gives false.
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			} else {
				granted = false;
			}
			// The third argument false means the WebView does not keep the answer, so the origin
			// is asked again next time.
			this.geoCallback.invoke(geoOrigin, granted, false);
			this.geoCallback = null;
			this.geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        // Mirrors onPause: the WebView resumes, cookie syncing restarts and the error dialog is
        // allowed again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The activity's state is saved first, then the WebView's.
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The WebView's back and forward history goes into the same bundle that onCreate later
			// passes to restoreState.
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
	 * WebViewClient that decides which links stay in the WebView, keeps pageUrl and loading
	 * current for the activity, and turns failed top-level loads into a retry dialog.
	 */
	final class PageViewClient extends WebViewClient {
		/**
		 * URL of the last link handled or let through; when the WebView lands on about:blank,
		 * handleUrl repeats this URL.
		 */
		String lastUrl = "";

        private void handleLoadError(final WebView view, final String failedUrl) {
            if (pageUrl != null && pageUrl.equals(failedUrl)) {
                // This is a top-level page that failed to load
                //
                view.loadUrl("about:blank");
                // While the activity is paused or finishing, no dialog is shown and the blank page
                // simply stays.
                if (resumed && !Website_1579446420_5d372067c0.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1579446420_5d372067c0.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Retry loads pageUrl as it stands when the button is pressed, which
                            // onPageStarted keeps away from about:blank.
                            if (pageUrl != null) {
                                view.loadUrl(pageUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            di.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Records the URI in lastUrl, then launches the SMS intent that IntentLauncher builds for
         * the scheme. Any failure shows a toast and returns false, a value the caller does not
         * use.
         */
        private boolean launchIntentForUri(Uri uri, String protocol) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.createSmsIntent(uri, protocol);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Records data in lastUrl, then starts an activity for the action and data. On any failure
         * it shows the errorMsgId toast, unless the id is 0, and returns false.
         */
        private boolean launchActivityForUri(String action, Uri data, int errorMsgId) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMsgId != 0) {
                    Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load.
         * Branches are tried in order and the first match wins, so a tel link never reaches the
         * external-links branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String protocol = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isMivorioUri(uri)) {
                if (!IntentLauncher.handleMivorioUri(Website_1579446420_5d372067c0.this, uri)) {
                    Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                        Toast.LENGTH_SHORT
                    ).show();
                }
                // A failed hand-off still returns true, so the WebView never tries to load such a
                // URI itself.
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(protocol)) {
                // Each intent branch returns true even when no app was found, so the WebView never
                // tries to render these schemes as pages.
                launchActivityForUri(
                    Intent.ACTION_DIAL,
                    IntentFactory.buildUri(UriUtils.getDialUri(uri), 5432),
                    R.string.dialer_not_available
                );
                return true;
            } else if (!externalLinks && ("sms".equals(protocol) || "smsto".equals(protocol))) {
                launchIntentForUri(IntentFactory.buildUri(uri, 5432), protocol);
                return true;
            } else if ("mailto".equals(protocol)) {
                launchActivityForUri(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5418),
                    R.string.no_email_clients_configured
                );
                return true;
            } else if ("geo".equals(protocol)) {
                launchActivityForUri(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5418),
                    R.string.no_app_found_to_open_map_location
                );
                return true;
            } else if ("market".equals(protocol)) {
                launchActivityForUri(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5432),
                    R.string.no_app_found_to_open_market_link
                );
                return true;
            } else if ("vnd.youtube".equals(protocol)) {
                launchActivityForUri(
                    Intent.ACTION_VIEW,
                    IntentFactory.buildUri(uri, 5383),
                    R.string.no_app_found_to_open_url
                );
                return true;
            } else if (externalLinks) {
                // Links are handed over to an external app
                //
                Uri u = null;
                String href = null;
                try {
                    // Internal URIs stay in the WebView even when links go to external apps.
                    if (UriUtils.isInternalUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    u = IntentFactory.toExternalUri(uri);
                    href = u.toString();
                    try {
                        IntentLauncher.openUrl(view.getContext(), href);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = href;
                    return true;
                } catch (Exception e) {
                    // After an error, every path shows a toast and the method returns true:
                    // directly when the converted URI exists, otherwise through the final return
                    // after lastUrl is set back to the original URL.
                    if (UriUtils.isInternalUri(uri)) {
                        Toast.makeText(
                            getApplicationContext(), getString(
                            R.string.failed_to_open_url,
                            UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))
                        ), Toast.LENGTH_SHORT
                        ).show();
                    } else if (u != null) {
                        Toast.makeText(
                            getApplicationContext(), getString(
                            R.string.failed_to_open_url,
                            UriUtils.toDisplayString(u)
                        ), Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = href;
                        return true;
                    } else {
                        Toast.makeText(
                            getApplicationContext(), getString(
                            R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri)
                        ), Toast.LENGTH_SHORT
                        ).show();
                    }
                    lastUrl = url;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    protocol = lastUri.getScheme();
                    // These are the schemes of the branches above, so a lastUrl of "tel:123" opens
                    // the dialer again rather than being loaded as a page.
                    boolean specialUrl =
                        "mivorio".equals(protocol) ||
                        "tel".equals(protocol) ||
                        "mailto".equals(protocol) ||
                        "geo".equals(protocol) ||
                        "market".equals(protocol) ||
                        "vnd.youtube".equals(protocol) ||
                        "sms".equals(protocol) ||
                        "smsto".equals(protocol)
                    ;
                    if (specialUrl) {
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                }
                return true;
            } else {
                // Ordinary links are left to the WebView and remembered in lastUrl.
                lastUrl = url;
                return false;
            }
            return true;
        }
        @Override
		public final void onLoadResource(WebView view, String url) {
			// Ignore
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
            // Clearing the action view turns the refresh item back from spinner to icon.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (android.view.View) null);
            }

			// Flushes the cookies the finished page set to storage.
			CookieSyncManager.getInstance().sync();
            // Once the blank page has loaded, all history is cleared, so canGoBack turns false and
            // Back goes to the activity instead of the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so that pageUrl keeps the real page for refresh and retry.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

		@Override
    	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
    	}

        @TargetApi(Build.VERSION_CODES.N)
		@Override
    	public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
    	}

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // A WebView whose renderer is gone cannot be used, so it is destroyed and nulled;
            // returning true keeps the app process alive. The null checks in callWebViewMethod,
            // onKeyDown, refresh and onSaveInstanceState then skip the view.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
		}

		@SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked rather than loaded.
            if (!(url == null || url.equals(""))) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
		}
	}

	/**
	 * WebChromeClient that grows the web database quota and answers the page's geolocation
	 * prompts.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimated 5 MB gives a 10 MB quota and leaves
            // room before the next quota request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation off, every prompt is denied at once.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Website_1579446420_5d372067c0.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Website_1579446420_5d372067c0.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Both permissions are already granted, so the origin is allowed at once
                    // without storing the callback.
                    callback.invoke(origin, true, false);
                } else {
					// Stored so that onRequestPermissionsResult, or a choice in the rationale
					// dialog, can answer the page later.
					geoCallback = callback;
					geoOrigin = origin;
                    // When a rationale is wanted for either permission, the explanation dialog
                    // comes first and the system request follows only after OK.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446420_5d372067c0.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Website_1579446420_5d372067c0.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = Website_1579446420_5d372067c0.this.getString(R.string.location_permission_request);
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int i) {
								switch (i) {
									case DialogInterface.BUTTON_NEGATIVE : {
										// Cancel denies the pending origin right away without
										// asking the system.
										geoCallback.invoke(geoOrigin, false, false);
										break;
									}
									case DialogInterface.BUTTON_POSITIVE : {
										// Request code 1 matches the check in
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(
											Website_1579446420_5d372067c0.this,
											locationPermissions,
											1
										);
										break;
									}
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// Dismissing the dialog without pressing a button counts as a
								// denial.
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Website_1579446420_5d372067c0.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, clickListener)
							.setNegativeButton(android.R.string.cancel, clickListener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					} else {
						// No rationale is needed, so both permissions are requested directly and
						// the answer arrives in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(
							Website_1579446420_5d372067c0.this,
							locationPermissions,
							1
						);
					}
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
}
