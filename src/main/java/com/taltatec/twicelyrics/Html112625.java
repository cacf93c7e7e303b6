/*
 * Hosts a WebView that shows either a bundled asset page or a configured start page, with
 * JavaScript, DOM storage, databases, cookies and zoom turned on. onCreate sets up the view,
 * attaches both client classes, and picks the first page. CustomWebViewClient keeps currentUrl and
 * lastUrl up to date, sends non-web schemes to external apps, and shows a retry dialog when a load
 * fails. CustomWebChromeClient turns page geolocation prompts into runtime permission requests.
 * Several fields are shared between the callbacks and the lifecycle: pageLoading and refreshItem
 * drive the refresh menu, resumed decides whether dialogs may appear, and pendingGeoCallback and
 * pendingGeoOrigin hold an open geolocation prompt until it is answered.
 */
package com.taltatec.twicelyrics;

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

public class Html112625 extends AndromoActivity {

    /**
     * Assigned in onCreate and set to null by onRenderProcessGone. For that reason, lifecycle,
     * menu and key handlers check it for null before use.
     */
    WebView webView;

    /**
     * -1 means unresolved. onCreate asks AdConfig only in that case, so a value set before
     * onCreate is kept.
     */
    int windowColor = -1;

    /**
     * Holds the most recent URL that started loading, skipping about:blank. Refresh and the retry
     * button reload it. showNoConnectionDialog compares against it to ignore errors from requests
     * the user has already moved past.
     */
    private String currentUrl;

    private int geoRequestCode = -1;

    /**
     * When false, sms and smsto links go to an SMS intent and other URLs load in the WebView. When
     * true, any URL that UrlUtils.shouldLoadInWebView rejects is opened in an external app
     * instead.
     */
    private boolean externalHandlersEnabled = false;

    /**
     * True from onPageStarted until onPageFinished. onCreateOptionsMenu reads it because the menu
     * can be created after a load has already begun.
     */
    private boolean pageLoading = false;

    /**
     * Set in onResume and cleared in onPause. The no-connection dialog is shown only while this is
     * true.
     */
    private boolean resumed;

    /**
     * Stays null until onCreateOptionsMenu inflates the menu, so each use checks it first.
     */
    MenuItem refreshItem;

    /**
     * Read once in onCreate to enable WebView geolocation, and again on each page prompt. While it
     * is false, every prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * A single switch that controls built-in zoom, zoom support, overview mode and wide viewport
     * together in onCreate.
     */
    private boolean zoomEnabled = true;


    /**
     * Filled only while a permission request or rationale dialog is open.
     * onRequestPermissionsResult answers it when the result carries request code 1, then clears
     * both fields.
     */
    private android.webkit.GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Fine and coarse location are always requested together. A prompt counts as granted only when
     * every returned result is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    protected boolean isParentReachable(){ return parentHelper.isReachable(this, "material"); }

    public String[] getParentClassNamesArray(){ return this.getResources().getStringArray(R.array.activity_000_classes); }
    private static AndromoActivity.ParentReachableHelper parentHelper = new AndromoActivity.ParentReachableHelper();

    protected boolean getHandleCustomWindowColor(){ return false; }
    protected boolean isToolbarEnabled(){ return true; }

    protected boolean isDetailActivity(){ return false; }
    protected String getActivityTitleForAnalytics(){ return getString(R.string.Html112625_activity_title); }
    protected String getActivityTypeForAnalytics(){ return "HTML Archive"; }

	/**
	 * Inflates the webview_main layout. onCreate looks up webView1 and contentAdLayout in it, so
	 * both ids must exist there.
	 */
	protected void setContentView() {
        setContentView(R.layout.webview_main);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (windowColor == -1){
            windowColor = AdConfig.getWindowColor(this);
        }

        // init the toolbar
        setToolbarTitle(R.string.Html112625_activity_title);

        // Initialize CookieSyncManager
        android.webkit.CookieSyncManager.createInstance(this);

        // CookieSyncManager.createInstance has to run before this point, because onPageFinished,
        // onPause and onResume all call CookieSyncManager.getInstance.
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());

        // WebView geolocation is enabled only when the flag is on. Prompts still go through
        // CustomWebChromeClient, which checks the same flag.
        if (this.geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the database directory from the package name, for example
        // /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only on Lollipop and later, where
        // these setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // The on-screen zoom buttons are hidden, while pinch zoom still works whenever zoomEnabled
        // turns on built-in zoom.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download first tries an ACTION_VIEW intent that carries the URL and its mime type. If
        // no activity handles it, the URL is handed to IntentUtils.openUrl. If that also throws
        // ActivityNotFoundException, a toast is shown. Any other exception is not caught here.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the check below handles both
        // null and empty values.
        String navPage = "";
        Intent intent = this.getIntent();
        if (intent !=  null){
            navPage = intent.getStringExtra("com.taltatec.twicelyrics.NAVIGATION_PAGE");
        }

        if (navPage != null && !"".equals(navPage)){
            String url = "file:///android_asset/Html112625" + navPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Html112625_webview_content));
        }


        // Ads
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Fills contentAdLayout with an ad. onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, contentAdLayout, AdPosition.NONE);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // webView may already be null after a render-process crash, and then no WebView state is
        // saved.
        if (webView != null){
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only a result with request code 1 that arrives while a geolocation prompt is pending is
        // handled here. Every other result goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else {
            // Access is granted only when the result array is non-empty and every entry is
            // granted. An empty array counts as denial, and {GRANTED, DENIED} also gives false.
            boolean granted = false;
            if (grantResults.length > 0){
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            // The answer is passed with retain set to false, so the WebView asks again on the next
            // prompt. Both pending fields are then cleared so a later result cannot reuse this
            // callback.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }


    /**
     * Answers database quota requests and geolocation prompts for pages loaded in webView.
     */
    final class CustomWebChromeClient extends WebChromeClient
    {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size. For example, an estimate of 5 MB raises the quota
            // to 10 MB.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final android.webkit.GeolocationPermissions.Callback callback)
        {
            if (geolocationEnabled == true)
            {
                // The prompt is answered immediately only when both location permissions are
                // already granted. Otherwise the callback is stored and permissions are requested.
                if (ContextCompat.checkSelfPermission(Html112625.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Html112625.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // save callback info
                    pendingGeoCallback = callback;
                    // The callback and origin are stored before any request or dialog, because
                    // onRequestPermissionsResult and the dialog listeners answer the prompt
                    // through these fields.
                    pendingGeoOrigin = origin;

                    // if this either the first time the user is seeing the permission dialog or they
                    // have checked the "never ask again" option, ask directly. Otherwise,
                    // display a rationale for the request first
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html112625.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html112625.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        // have rationale request.
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Request code 1 here must match the code that
                                // onRequestPermissionsResult checks.
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // if user clicks positive button, request permission
                                        ActivityCompat.requestPermissions(Html112625.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // deny permission request
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        // Dismissing the rationale dialog with Back or a tap outside is treated as
                        // a denial, the same as Cancel.
                        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html112625.this);
                        builder.setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClick)
                            .setNegativeButton(android.R.string.cancel, onClick)
                            .setOnCancelListener(onCancel);
                        builder.create().show();
                    }
                    else
                    {
                        // do direct request
                        ActivityCompat.requestPermissions(Html112625.this, locationPermissions, 1);
                    }
                }

            }
            else
            {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks page loads and errors for the refresh menu, and decides per URL whether the WebView
     * loads it or an external app handles it.
     */
    final class CustomWebViewClient extends WebViewClient
    {
        /**
         * Holds the last URL the client handled, redirected or let through. When about:blank is
         * requested, handleUrlLoading uses it to decide whether to replay an external intent or
         * reload the page.
         */
        String lastUrl = "";

        /**
         * Returning true tells the system the crash was handled, so the app keeps running. The
         * WebView is destroyed and the field set to null, so later handlers skip it.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, android.webkit.RenderProcessGoneDetail detail) {
            if (webView != null){
                webView.destroy();
                webView = null;
            }

            // don't crash app if WebView render process is killed
            return true;
        }

        private void showNoConnectionDialog(final WebView view, final String startingUrl){
            if (currentUrl != null && currentUrl.equals(startingUrl)){

                // Make sure startingUrl is still the current URL to ensure that this is getting called for
                // the most recent request. Otherwise, this may get called for old requests when the user has
                // already moved on, and we shouldn't interrupt them if this is going to be a minor blip.

                // Clear blank screen
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()){
                    // only show dialog if activity is active. If onPause() has been called,
                    // then don't show dialog and just ignore
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html112625.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Reloads currentUrl as it is when the button is clicked, which can
                            // differ from startingUrl if another page has started loading since.
                            if (currentUrl != null){
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is not recorded, so refresh and retry still target the real page after
            // the error path has blanked the view.
            if (!url.equals("about:blank")){
                currentUrl = url;
            }
            pageLoading = true;
            showRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            pageLoading = false;
            if (refreshItem != null){
                android.support.v4.view.g.a(refreshItem);
            }

            // Writes the session's cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")){
                // When the blank page left by the error path finishes loading, the history is
                // cleared so Back cannot return to it. This removes earlier entries as well.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String startingUrl)
        {
            // Both error callbacks feed the same dialog. Its currentUrl check ignores failures
            // whose URL is not the current page, such as failed subresources.
            showNoConnectionDialog(view, startingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The request-based variant takes the failing URL from the request itself.
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
            // A null or empty URL is consumed by returning true, so the WebView does not load it,
            // and it is stored as lastUrl.
            if (url != null && !"".equals(url)){
                Uri uri = Uri.parse(url);
                return handleUrlLoading(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
    	}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			// Passes the request's Uri straight to handleUrlLoading without the empty-string check
			// the string variant does.
			return handleUrlLoading(view, request.getUrl());
		}

		/**
		 * lastUrl is recorded before the attempt, so an about:blank navigation can replay it. Any
		 * exception is caught. A failResourceId of 0 means the failure is silent.
		 */
		private boolean startExternalIntent(String action, Uri uri, int failResourceId){
			boolean success = false;
			lastUrl = uri.toString();
			try{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				success = true;
			} catch (Exception e) {
				if (failResourceId != 0)
					Toast.makeText(getApplicationContext(), failResourceId, Toast.LENGTH_SHORT).show();
			}
			return success;
		}

		/**
		 * Unlike startExternalIntent, a failure here always shows the generic no-app toast.
		 */
		private boolean startIntentForUri(Uri uri, String scheme){
			boolean success = false;
			lastUrl = uri.toString();
			try{
				// try to open possible sms app intent if we don't have an external handler location set
				Intent intent = IntentUtils.createSmsIntent(uri, scheme);
				startActivity(intent);
				success = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}
			return success;
		}

    	/**
    	 * Returns true when the link is handled here and the WebView must not load it, and false
    	 * to let the WebView load it. The checks run in a fixed order: internal URIs first, then
    	 * the scheme switch, then the external-handler branch, and finally the special webkit and
    	 * about:blank URLs.
    	 */
    	private boolean handleUrlLoading(WebView view, Uri uri){
			String scheme = uri.getScheme();
			String urlString = uri.toString();

			// Internal URIs never reach the WebView. A toast reports a failed open, and lastUrl is
			// still updated.
			if (UrlUtils.isInternalUri(uri)){
				if (IntentUtils.openInternalUri(Html112625.this, uri) == false){
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			if (scheme != null){
			// Each listed scheme returns true whether or not an app opened it, so the WebView
			// never tries to load these schemes.
			switch (scheme){
			case "tel":
				startExternalIntent(Intent.ACTION_DIAL, UriBuilder.prepare(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				return true;

			case "mailto":
				startExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5418), R.string.no_email_clients_configured);
				return true;

			case "geo":
				startExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;

			case "market":
				startExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;

			case "vnd.youtube":
				startExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5383), R.string.no_app_found_to_open_url);
				return true;

			case "sms":
			case "smsto":
				// When external handlers are enabled, sms and smsto fall out of the switch and are
				// handled by the generic branch below.
				if (!externalHandlersEnabled){
					startIntentForUri(UriBuilder.prepare(uri, 5432), scheme);
					return true;
				}
			}
			}

			if (externalHandlersEnabled){
				Uri updatedUri = null;
				String updatedUrl = null;
				try {
					// URLs that this check accepts load in the WebView. All others are converted
					// with UriBuilder.toExternalUri and opened in an app.
					if (UrlUtils.shouldLoadInWebView(uri)){
						lastUrl = urlString;
						return false;
					}

					// Open URI in external app rather than WebView
					updatedUri = UriBuilder.toExternalUri(uri);
					updatedUrl = updatedUri.toString();
					try {
						IntentUtils.openUrl(view.getContext(), updatedUrl);
					} catch(android.content.ActivityNotFoundException e){
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = updatedUrl;
					return true;
				} catch (Exception e) {
					// The toast names the URL that failed at the stage reached: the original URI
					// if it was web-loadable, the converted URI if conversion succeeded, and
					// otherwise the original URI.
					if (UrlUtils.shouldLoadInWebView(uri)){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.shortenUrl(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					} else if (updatedUri != null){
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(updatedUri)), Toast.LENGTH_SHORT).show();
						lastUrl = updatedUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
	    		return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)){
    			Uri lastUri = Uri.parse(lastUrl);
    			boolean intentHandled = false;
    			if (lastUri != null){
                    scheme = lastUri.getScheme();
                    boolean isExternalIntentURI =
                        "andromo".equals(scheme) ||
                        "tel".equals(scheme) ||
                        "mailto".equals(scheme) ||
                        "geo".equals(scheme) ||
                        "market".equals(scheme) ||
                        "vnd.youtube".equals(scheme) ||
                        "sms".equals(scheme) ||
                        "smsto".equals(scheme);

                    if (isExternalIntentURI){
                    	intentHandled = true;
                    }
    			}

    			if (intentHandled){
    				handleUrlLoading(view, lastUri);
    			} else {
    				view.loadUrl(lastUrl);
    			}

   				return true;
	    	} else {
				// Any other URL loads in the WebView and is remembered for a later about:blank
				// replay.
				lastUrl = urlString;
    			return false;
    		}
    	}


		@Override
		public void onLoadResource(WebView view, String url)
		{
		}
    }

    /**
     * Has no effect until onCreateOptionsMenu has set refreshItem. That method calls this again if
     * a load is already under way.
     */
    protected final void showRefreshing(){
        if (refreshItem != null){
            android.support.v4.view.g.b(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))     //To Change BackButton Key Action
        {
            // Back steps through WebView history first. When there is no history left, the default
            // behaviour runs.
            if (webView != null && webView.canGoBack() == true){
                webView.goBack();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        else
        {
            return super.onKeyDown(keyCode, event);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The item is stored so the page callbacks can update it. A load that started before the
        // menu existed is shown at once.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading){
            showRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.refresh:
            if (webView != null){
                // Loading currentUrl instead of calling reload means that after the error path has
                // blanked the view, refresh returns to the failed page rather than reloading
                // about:blank.
                if (currentUrl != null){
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
    public void onPause() {
        super.onPause();
        // WebView.onPause is called by name through reflection. Cookie syncing stops, and clearing
        // resumed stops new no-connection dialogs from appearing while the activity is paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy. It is skipped if the render-process
        // handler has already destroyed it and set the field to null.
        if (webView != null){
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause in reverse: the WebView resumes, cookie syncing restarts, and dialogs
        // are allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPosition.NONE);

    }

    /**
     * getMethod looks up a public method with no arguments. A missing method, an access failure or
     * an exception thrown inside it is ignored, so the lifecycle callback still completes.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

}
