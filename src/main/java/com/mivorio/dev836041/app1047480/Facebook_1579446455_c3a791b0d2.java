/*
 * Shows one web page inside the app's MivorioActivity framework. onCreate configures the WebView,
 * attaches UrlWebViewClient and GeoWebChromeClient, and loads one of three things: a bundled asset
 * page named by an intent extra, a saved state, or a URL from string resources. UrlWebViewClient
 * records currentUrl and lastUrl as pages start and links are followed. It sends non-web schemes
 * to other apps through intents, and it replaces a failed main-page load with a blank page and a
 * retry dialog. GeoWebChromeClient holds a geolocation callback in geoCallback and geoOrigin while
 * runtime permissions are requested, and onRequestPermissionsResult answers it later. The
 * lifecycle methods pause and resume the WebView and cookie syncing, and keep resumed up to date
 * so dialogs appear only while the screen is in front.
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

public class Facebook_1579446455_c3a791b0d2 extends MivorioActivity
{
	/**
	 * Static, so it is shared by every instance of this screen; here it is used only by
	 * shouldShowInterstitial.
	 */
	private static InterstitialHelper helper = new InterstitialHelper();
	WebView webView;
	int activityIndex = -1;
	private int savedIndex = -1;
	/**
	 * The last non-blank URL a page load started for. Retry, refresh and the error check all
	 * compare against or reload this value.
	 */
	private String currentUrl;
	/**
	 * When true, ordinary links that UriUtils.isInternalUri rejects are opened in another app
	 * instead of the WebView.
	 */
	private boolean useExternalHandler = false;
	/**
	 * True between onResume and onPause; the error dialog is shown only while it is true.
	 */
	private boolean resumed;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
	 * load can show the spinner at once.
	 */
	private boolean loading = false;
	/**
	 * While false, the WebView's geolocation setting stays off and every location prompt is
	 * denied.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Both permissions are requested together under request code 1, and onRequestPermissionsResult
	 * matches that code.
	 */
	private static String[] locationPermissions =
	  { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * The pending location prompt, kept while a permission request or rationale dialog is open;
	 * onRequestPermissionsResult answers it and then clears it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	final class UrlWebViewClient extends WebViewClient
	{
		/**
		 * The last URL this client loaded or handed to another app; a navigation to about:blank
		 * uses it to dispatch or reload that URL again.
		 */
		String lastUrl = "";
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Only errors for the URL in currentUrl trigger this, so failed sub-resources such as
		 * images are ignored. The page is replaced by about:blank, which onPageStarted does not
		 * record, so currentUrl still holds the failed URL for Retry.
		 */
		private void showNoInternetDialog(final WebView view, String failingUrl)
		{
			if (currentUrl != null && currentUrl.equals(failingUrl))
			{
				view.loadUrl("about:blank");
				// A dialog is built only for a resumed activity that is not finishing, because
				// there is no usable window to show it on otherwise.
				if (resumed && ! isFinishing())
				{
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Facebook_1579446455_c3a791b0d2.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (currentUrl != null)
							{
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			}
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.N) public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// The request-based callback; both overloads pass the failing URL as a string, so the
			// comparison with currentUrl works the same way.
			showNoInternetDialog(view, request.getUrl().toString());
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			showNoInternetDialog(view, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			loading = false;
			
			// refreshItem is null until the options menu exists. Clearing its action view swaps
			// the spinner back to the plain refresh icon.
			if (refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (android.view.View) null);
			}
			
			CookieSyncManager.getInstance().sync();

			// Clearing history when the blank error page finishes leaves Back with nothing to
			// return to.
			if (url.equals("about:blank"))
			{
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Skipping about:blank keeps the error placeholder from overwriting the URL that Retry
			// and refresh need.
			if (! url.equals("about:blank"))
			{
				currentUrl = url;
			}
			
			loading = true;
			
			updateRefreshItem();
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
		{
			// The dead view is destroyed and set to null. onKeyDown, refresh, invokeWebViewMethod
			// and onSaveInstanceState all check for null before using it.
			if (webView != null)
			{
				webView.destroy();
				webView = null;
			}
			
			// Returning true tells the WebView that the app has dealt with the lost renderer.
			return true;
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.N) public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			Uri parsed = request.getUrl();
			
			return handleUrlLoading(view, parsed);
		}
		
		@Override
		@SuppressWarnings("deprecation")
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Null or empty URLs are consumed without loading anything; lastUrl still records
			// them.
			if (url == null || url.equals(""))
			{
				lastUrl = url;
				
				return true;
			}
			
			Uri parsed = Uri.parse(url);
			
			return handleUrlLoading(view, parsed);
		}
		
		/**
		 * Returning true consumes the navigation, and the WebView loads nothing. Returning false
		 * lets the WebView load the URL itself. Schemes are tested in order, so mivorio, tel,
		 * mailto, geo, market and vnd.youtube go to other apps even when useExternalHandler is
		 * set. sms and smsto are matched here only when it is clear.
		 */
		private boolean handleUrlLoading(WebView view, Uri uri) {
			String scheme = uri.getScheme();

			String url = uri.toString();
			
			if (UriUtils.isMivorioUri(uri))
			{
				if (! IntentLauncher.handleMivorioUri(Facebook_1579446455_c3a791b0d2.this, uri))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				
				return true;
			}
			else if ("tel".equals(scheme))
			{
				startIntentWithToast(Intent.ACTION_DIAL, 
					IntentFactory.buildUri(UriUtils.getDialUri(uri), 5432),
					R.string.dialer_not_available);
				
				return true;
			}
			else if (! useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				startSmsIntent(IntentFactory.buildUri(uri, 5432), scheme);
				
				return true;
			}
			else if ("mailto".equals(scheme))
			{
				startIntentWithToast(Intent.ACTION_VIEW, 
					IntentFactory.buildUri(uri, 5418),
					R.string.no_email_clients_configured);
				
				return true;
			}
			else if ("geo".equals(scheme))
			{
				startIntentWithToast(Intent.ACTION_VIEW, 
					IntentFactory.buildUri(uri, 5418),
					R.string.no_app_found_to_open_map_location);
				
				return true;
			}
			else if ("market".equals(scheme))
			{
				startIntentWithToast(Intent.ACTION_VIEW, 
					IntentFactory.buildUri(uri, 5432),
					R.string.no_app_found_to_open_market_link);
				
				return true;
			}
			else if ("vnd.youtube".equals(scheme))
			{
				startIntentWithToast(Intent.ACTION_VIEW, 
					IntentFactory.buildUri(uri, 5383),
					R.string.no_app_found_to_open_url);
				
				return true;
			}
			else if (useExternalHandler)
			{
				Uri externalUri = null;
				
				String externalUrl = null;

				try
				{
					if (UriUtils.isInternalUri(uri))
					{
						lastUrl = url;
						
						return false;
					}
					
					externalUri = IntentFactory.toExternalUri(uri);
					
					externalUrl = externalUri.toString();
					
					try
					{
						IntentLauncher.openUrl(view.getContext(), externalUrl);
					}
					catch (ActivityNotFoundException e)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				
					lastUrl = externalUrl;
					
					return true;
				}
				catch (Exception e)
				{
					// Picks which URI the failure toast names. Internal URIs show the formatted
					// original. If conversion had already succeeded, the converted URI is shown;
					// otherwise the original is shown.
					if (UriUtils.isInternalUri(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						
						lastUrl = url;
						
						return true;
					}
					else 
					{
						if (externalUri != null)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
							
							lastUrl = externalUrl;
							
							return true;
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();

							lastUrl = url;
							
							return true;
						}
					}
				}
			}
			else if ("file:///android_asset/webkit/".equals(url))
			{
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url))
			{
				// A blank page stands in for the last requested URL; hand it out again or reload it
				boolean handledScheme = false;
				
				Uri lastUri = Uri.parse(lastUrl);
				
				if (lastUri != null)
				{
					String uriScheme = lastUri.getScheme();
					
					// The list repeats the schemes dispatched above. For example, a lastUrl of
					// tel:123 reopens the dialer, while an https URL is reloaded in the WebView.
					handledScheme = "mivorio".equals(uriScheme) || "tel".equals(uriScheme) || "mailto".equals(uriScheme) || "geo".equals(uriScheme) || "market".equals(uriScheme) || "vnd.youtube".equals(uriScheme) || "sms".equals(uriScheme) || "smsto".equals(uriScheme);
				}
				
				if (handledScheme)
				{
					handleUrlLoading(view, lastUri);
				}
				else
				{
					view.loadUrl(lastUrl);
				}
				
				return true;
			}

			// Every other URL, such as ordinary http or https links, is recorded and loaded by the
			// WebView itself.
			lastUrl = url;
			
			return false;
		}
		
		/**
		 * lastUrl is set before the launch, so it is recorded even when no app handles the intent.
		 * The caller ignores the result and consumes the navigation either way.
		 */
		private boolean startSmsIntent(Uri uri, String scheme)
		{
			lastUrl = uri.toString();

			try
			{
				Intent intent = IntentLauncher.createSmsIntent(uri, scheme);
	
				startActivity(intent);
	
				return true;
			}
			catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();

				return false;
			}
		}
		
		/**
		 * A resource id of 0 turns off the toast. Every caller here passes a string resource, so a
		 * failed launch always shows one.
		 */
		private boolean startIntentWithToast(String action, Uri uri, int errorMessageResource)
		{
			lastUrl = uri.toString();

			try
			{
				Intent intent = new Intent(action, uri);
	
				startActivity(intent);
	
				return true;
			}
			catch (Exception e)
			{
				if (errorMessageResource != 0)
				{
					Toast.makeText(getApplicationContext(), errorMessageResource, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
		}
	}
	
	final class GeoWebChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Each time the quota runs out it becomes twice the estimated size; for example, an
			// estimate of 5 MB sets the quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback)
		{
			if (geolocationEnabled)
			{
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(Facebook_1579446455_c3a791b0d2.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && 
					(android.support.v4.content.ContextCompat.checkSelfPermission(Facebook_1579446455_c3a791b0d2.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
				{
					// Both permissions are already granted, so the origin is allowed; the final
					// false asks the WebView not to remember the decision.
					callback.invoke(origin, true, false);
				}
				else
				{
					// Stored so the dialog listeners and onRequestPermissionsResult can answer
					// later. A second prompt before the first is answered replaces both values.
					geoCallback = callback;
					geoOrigin = origin; 

					// If no rationale is needed for either permission, the request is made
					// directly. Otherwise a dialog explains first: OK makes the request, while
					// Cancel or dismissing denies the origin.
					if (! ActivityCompat.shouldShowRequestPermissionRationale(Facebook_1579446455_c3a791b0d2.this, Manifest.permission.ACCESS_FINE_LOCATION) && 
						! ActivityCompat.shouldShowRequestPermissionRationale(Facebook_1579446455_c3a791b0d2.this, Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						ActivityCompat.requestPermissions(Facebook_1579446455_c3a791b0d2.this, locationPermissions, 1);
					}
					else
					{
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
								case DialogInterface.BUTTON_NEGATIVE:
									geoCallback.invoke(geoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Facebook_1579446455_c3a791b0d2.this, locationPermissions, 1);
									break;
								}
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Facebook_1579446455_c3a791b0d2.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								geoCallback.invoke(geoOrigin, false, false);
							}
						}).create().show();
					}
				}
			}
			else
			{
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 1 with a pending prompt is handled here; every other result goes to
		// the superclass.
		if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null))
		{
			boolean granted = false;

			// granted ends up true only if every result is granted. For example, [GRANTED, DENIED]
			// sets true, then false, then stops. An empty array, as from an interrupted request,
			// denies.
			if (grantResults.length > 0)
			{
				for (int result : grantResults)
				{
					if (result != PackageManager.PERMISSION_GRANTED)
					{
						granted = false;

						break;
					}
					else
					{
						granted = true;
					}
				}
			}
			else
			{
				granted = false;
			}
			
			geoCallback.invoke(geoOrigin, granted, false);
			// Cleared so that a later result with the same code cannot invoke a prompt that was
			// already answered.
			geoCallback = null;
			geoOrigin = null;
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected final boolean isHomeActivity()
	{
		return false;
	}
	
	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected final String getActivityType()
	{
		return "Website";
	}
	
	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Facebook_1579446455_c3a791b0d2_activity_title);
	}

	
	@Override
	protected final boolean shouldShowInterstitial()
	{
		String defaultValue = "none";
		
		return helper.isEnabled(this, defaultValue);
	}
	
	/**
	 * Calls a public no-argument WebView method by name through reflection. It does nothing when
	 * webView is null, and lookup, access and invocation failures are ignored.
	 */
	private void invokeWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				WebView.class.getMethod(methodName).invoke(webView);
			}
			catch (NoSuchMethodException nsme)
			{
			}
			catch (IllegalAccessException iae)
			{
			}
			catch (InvocationTargetException ite)
			{
			}
		}
	}
	
	@Override
	protected final void setContentLayout()
	{
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public final void refreshAds()
	{
		super.refreshAds();
		
		// After the base refresh, the content-placement ad is loaded again into contentAdLayout.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, false);
	}
	
	MenuItem refreshItem;
	
	/**
	 * Swaps the refresh icon for a spinner layout; onPageFinished undoes this.
	 */
	protected final void updateRefreshItem()
	{
		if (refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_spinner);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// -1 means the index was not looked up yet.
		if (activityIndex == -1)
		{
			activityIndex = ActivityHelper.getActivityIndex(this);
		}
		
		setActivityTitle(R.string.Facebook_1579446455_c3a791b0d2_activity_title);
		
		// The instance must exist before the CookieSyncManager.getInstance calls in
		// onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);

    	webView = (WebView) findViewById(R.id.webView1);
    
		webView.setWebChromeClient(new GeoWebChromeClient());
		
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new UrlWebViewClient());
		
	    webView.getSettings().setJavaScriptEnabled(true);
	    
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setLightTouchEnabled(true);
		
		webView.getSettings().setDatabaseEnabled(true);
		
		// Web database files go in the app's private data directory, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		
		webView.getSettings().setDomStorageEnabled(true);
		
		// On Lollipop and later, mixed content runs in compatibility mode and this WebView accepts
		// third-party cookies.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// zoomEnabled drives built-in zoom, overview mode and wide viewport together. The
		// on-screen zoom buttons stay hidden while pinch zoom works.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setSupportZoom(zoomEnabled);
		
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download first goes to a VIEW intent carrying both URL and MIME type. If no app claims
		// that type, IntentLauncher.openUrl tries with the URL alone, and if that also fails a
		// toast is shown.
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{			
				Intent intent = new Intent(Intent.ACTION_VIEW);
							
				intent.setDataAndType(Uri.parse(url), mimeType);
							
				try
				{
					Facebook_1579446455_c3a791b0d2.this.startActivity(intent);
				}
				catch (ActivityNotFoundException ex)
				{
					try {
						IntentLauncher.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException notFound) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Load order: an intent page extra wins, then saved state, then the default URL from
		// resources.
		String page = "";
		
		Intent intent = getIntent();
		
		if (intent != null)
		{
			page = intent.getStringExtra("com.mivorio.dev836041.app1047480.NAVIGATION_PAGE");
		}
		
		if (page != null && ! page.equals(""))
		{
			final String baseUrl = "file:///android_asset/";
			
			String url = baseUrl + "Facebook_1579446455_c3a791b0d2" + page;
			
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Facebook_1579446455_c3a791b0d2_webview_content));
		}
		
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.AdPlacement.CONTENT, false);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	getMenuInflater().inflate(R.menu.webview_options_menu, menu);
    	
    	// The item is kept for the page callbacks. If a load is already running, the spinner is
    	// shown at once.
    	refreshItem = menu.findItem(R.id.refresh);
    	
    	if (loading)
    	{
    		updateRefreshItem();
    	}
    	
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back steps through WebView history first. Only when there is no history, or the view is
    	// gone, does the activity handle the key.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) &&  webView != null && webView.canGoBack())
    	{
    		webView.goBack();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	} 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch (item.getItemId())
    	{
    	case R.id.refresh:
    		if (webView != null)
    		{
    			// Loading currentUrl rather than calling reload means refresh after an error
    			// returns to the failed page instead of the blank placeholder. reload is used only
    			// before any page has started.
    			if (currentUrl != null)
    			{
    				webView.loadUrl(currentUrl);
    			}
    			else
    			{
    				webView.reload();
    			}
    		}
    		return true;
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	
    	// WebView.onPause is called through reflection, and cookie syncing stops while the screen
    	// is in the background.
    	invokeWebViewMethod("onPause");
    	
		CookieSyncManager.getInstance().stopSync();
		
		resumed = false;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();

    	invokeWebViewMethod("onResume");
    	
    	CookieSyncManager.getInstance().startSync();
    	
    	resumed = true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// After renderer loss webView is null and no WebView state is saved. The saved state is
    	// what onCreate restores when there is no page extra.
    	if (webView != null)
    	{
    		webView.saveState(outState);
    	}
    }

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
}
