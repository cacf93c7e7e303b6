/*
 * Shows an HTML page in a WebView inside a toolbar activity, sends links with special schemes to
 * other apps, and offers a retry dialog when the current page fails to load. onCreate configures
 * the WebView, attaches PageClient (navigation, load state, errors) and ChromeClient (storage
 * quota, geolocation prompts), then loads a page chosen from an intent extra, saved state or a
 * string resource. PageClient and the activity share currentUrl, loading, resumed and refreshItem:
 * page start and finish toggle loading and the refresh animation, and the refresh menu item
 * reloads currentUrl. A geolocation prompt parks its callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers it for request code 1.
 */
package com.taltatec.twicelyrics;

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

public class Html112459 extends AndromoActivity {
    /**
     * Last non-blank URL whose load started. handleLoadError uses it to tell whether an error
     * concerns the visible page, and Retry and the refresh item reload it. It stays null until the
     * first page starts.
     */
    private String currentUrl;
    /**
     * Assigned in onCreate and set to null after the render process is lost, which is why every
     * later use checks for null.
     */
    WebView webView;
    // A nested class is a class declared inside another class (or interface) definition
    final class PageClient extends WebViewClient {
        /**
         * URL most recently routed by handleUrl or its launch helpers, starting as an empty
         * string; when an about:blank navigation arrives, handleUrl replays it.
         */
        String lastUrl = "";
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Html112459.this.webView != null) {
                Html112459.this.webView.destroy();
                Html112459.this.webView = null;
            }
            return true; // The app continues executing.
        }

        /**
         * Acts only when the failing URL equals currentUrl. For example, if currentUrl is a page
         * and only one of its images fails, the URLs differ and nothing happens. The dialog is
         * shown only while the activity is resumed and not finishing, so no dialog is opened for a
         * paused or closing screen.
         */
        private void handleLoadError(final WebView view, String what)
        {
            // only interested if the request error is for the current page
            if (currentUrl != null && currentUrl.equals(what)) {
                // Loading about:blank hides the error page; onPageStarted skips about:blank, so
                // currentUrl still names the failed page, and onPageFinished then clears the
                // history so Back does not return to the blank page.
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html112459.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl is read at click time, so Retry reloads whatever page
                            // started most recently.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl on the failed page after handleLoadError
            // blanks the view.
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }

            // The flag lets onCreateOptionsMenu start the animation if the menu is built while a
            // page is still loading.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Cleared so a menu created after this point does not start the refresh animation.
            loading = false;

            if (refreshItem != null) {
                android.support.v4.view.g.a(refreshItem);
            }

            // Flushes cookies to persistent storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // Clearing history once the blank page finishes makes canGoBack false, so the Back key
            // in onKeyDown leaves the activity instead of returning to the blank screen.
            if (url.equals("about:blank"))
            {
                view.clearHistory();
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads funnel into handleLoadError, whose URL comparison keeps errors
            // from other resources from blanking the page.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Defers to the default handling, so every request loads normally.
         */
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Non-empty URLs are parsed and routed; handleUrl's result is returned as is, where
            // false lets the WebView load the URL itself.
            if (url != null && !url.equals(""))
            {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }

            // A null or empty URL is recorded and blocked by returning true.
            lastUrl = url;

            return true;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Records the URI before trying so an about:blank replay sees it, then starts an activity
         * for the given action. Any exception, such as no matching activity, shows the given
         * message unless its id is 0. Returns whether the launch happened; callers in handleUrl
         * ignore it and always report the URL as handled.
         */
        private boolean launchIntent(String intentType, Uri uri, int resIdForErrorMessage)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = new Intent(intentType, uri);
                startActivity(intent);
                return true;
            } catch(Exception e)
            {
                if (resIdForErrorMessage != 0)
                {
                    Toast.makeText(getApplicationContext(), resIdForErrorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Like launchIntent, but IntentUtils.createSmsIntent builds the intent from the URI and
         * its scheme, and a failure always shows the generic no-app message.
         */
        private boolean launchIntentFor(Uri uri, String scheme)
        {
            lastUrl = uri.toString();

            try
            {
                Intent intent = IntentUtils.createSmsIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch(Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Decides one URL by the shouldOverrideUrlLoading contract: true means the app took it and
         * the WebView loads nothing, false lets the WebView load it. Checks run in order: internal
         * URIs, tel, sms and smsto (only when externalSchemes is off), mailto, geo, market,
         * vnd.youtube, then the generic external branch, the asset directory URL, the about:blank
         * replay, and finally loading in place.
         */
        private boolean handleUrl(final WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Internal URIs are always consumed; a failed open only shows a toast with the display
            // form of the URI.
            if (UrlUtils.isInternalUri(uri))
            {
                if (!IntentUtils.openInternalUri(Html112459.this, uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme))
            {
                // The tel URI is converted by UrlUtils.toDialUri and opened with ACTION_DIAL,
                // which shows the dialer without placing the call.
                launchIntent(Intent.ACTION_DIAL, UriBuilder.prepare(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if (!externalSchemes
                    && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // Reached only when externalSchemes is off; with it on, sms links fall through to
                // the generic external branch below.
                Uri fixedUri = UriBuilder.prepare(uri, 5432);
                launchIntentFor(fixedUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (externalSchemes)
            {
                // Declared outside the try so the catch can tell whether conversion to an external
                // URI succeeded.
                Uri fixedUri = null;

                try
                {
                    // URIs that UrlUtils says belong in the WebView still load in place even when
                    // external opening is on.
                    if (UrlUtils.shouldLoadInWebView(uri))
                    {
                        lastUrl = url;
                        return false;
                    }

                    fixedUri = UriBuilder.toExternalUri(uri);
                    String fixedUrl = fixedUri.toString();

                    // A missing handler is reported here and the URL still counts as handled;
                    // other exceptions go to the outer catch.
                    try
                    {
                        IntentUtils.openUrl(view.getContext(), fixedUrl);
                    } catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = fixedUrl;
                    return true;
                } catch(Exception e)
                {
                    // The toast text depends on how far the attempt got: the shortened display URL
                    // for a WebView-bound URI, the converted URI when conversion succeeded,
                    // otherwise the original URI. The URL is consumed in every case.
                    if (UrlUtils.shouldLoadInWebView(uri))
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.shortenUrl(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                    else if (fixedUri != null)
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(fixedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = fixedUri.toString();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                }
                return true;
            }
            else if ("file:///android_asset/webkit/".equals(url))
            {
                // This exact asset directory URL is left for the WebView to load.
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url))
            {
                // Replays the last routed URL. For example, if lastUrl is "tel:123", its scheme is
                // in the list below and handleUrl opens the dialer again; if it is an http page,
                // the WebView loads it.
                uri = Uri.parse(lastUrl);

                // Guards the scheme lookup against a null result from parsing.
                scheme = uri != null ? uri.getScheme() : null;

                boolean handleLastUrl = "andromo".equals(scheme)
                        || "tel".equals(scheme)
                        || "mailto".equals(scheme)
                        || "geo".equals(scheme)
                        || "market".equals(scheme)
                        || "vnd.youtube".equals(scheme)
                        || "sms".equals(scheme)
                        || "smsto".equals(scheme)
                        ;

                if (handleLastUrl)
                {
                    // The nested call handles a listed scheme, so it cannot reach this about:blank
                    // branch again; its result is ignored and true is returned.
                    handleUrl(view, uri);
                }
                else
                {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // Any other URL, such as an http link while externalSchemes is off, is remembered and
            // loaded in the WebView.
            lastUrl = url;
            return false;
        }
    }

    // WebChromeClient inner class
    final class ChromeClient extends WebChromeClient {

        private ChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                  long currentQuota, long estimatedSize,
                                                  long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimate; for example, a 5 MB estimate gets a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // When geolocation is disabled the outer else denies at once. Otherwise, both location
            // permissions granted means the origin is allowed immediately without being retained;
            // if not, the callback and origin are saved for onRequestPermissionsResult and
            // permission is requested with code 1, after a rationale dialog when the system asks
            // for one.
            if (geolocationEnabled)
                if ((ContextCompat.checkSelfPermission(Html112459.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Html112459.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // we're on SDK < 23 OR user has already granted permission
                    callback.invoke(origin, true, false);
                } else {
                    // ask the user for permission
                    pendingGeoCallback = callback; // store these to be used by the permission callback
                    pendingGeoOrigin = origin;

                    // we need to show rationale?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html112459.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html112459.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK requests the permissions and leaves the callback pending for
                                // the result; Cancel denies the origin at once.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html112459.this, locationPermissions,1);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin,false,false);
                                        break;
                                }
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html112459.this);
                        builder.setMessage(msg)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // Dismissing the dialog also denies, so the page is not
                                        // left waiting for an answer.
                                        pendingGeoCallback.invoke(pendingGeoOrigin,false, false);
                                    }
                                })
                                .create().show();
                    } else {
                        // just ask for permission
                        ActivityCompat.requestPermissions(Html112459.this, locationPermissions, 1);
                    }
                }
            else
            {
                callback.invoke(origin,false,false);
            }
        }
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with this activity and the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    /**
     * -1 means not yet set; onCreate then fetches the color from AdConfig.
     */
    int windowColor = -1;

    private int lastIndex = -1;

    /**
     * When false, sms links go to an SMS intent and web links load in the WebView; when true,
     * other links are converted by UriBuilder.toExternalUri and opened outside the app.
     */
    private boolean externalSchemes = false;

    /**
     * Gates both the WebView's geolocation setting and the prompt handling in ChromeClient.
     */
    private boolean geolocationEnabled = false;

    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentReachableHelper parentChecker = new AndromoActivity.ParentReachableHelper();

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html112459_activity_title);
    }

    @Override
    protected void setContentView()
    {
        // The layout must provide webView1 and contentAdLayout, which onCreate looks up by id.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fetched only if no color was assigned yet.
        if (windowColor == -1)
        {
            windowColor = AdConfig.getWindowColor(this);
        }

        setToolbarTitle(R.string.Html112459_activity_title);

        // create a new instance of CookieSyncManager
        CookieSyncManager.createInstance(this);

        this.webView = findViewById(R.id.webView1);

        // Both clients are attached before any URL loads, so the first page's events already reach
        // PageClient and ChromeClient.
        this.webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new PageClient());

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web database files go under the app's private databases directory, built from the
        // package name.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        this.webView.getSettings().setDatabasePath(databasePath);
        this.webView.getSettings().setDomStorageEnabled(true);
        // Accepting cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // Enabling cookies on file:/// scheme
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop, mixed-content compatibility lets an HTTPS page load some HTTP content,
        // and third-party cookies, otherwise off there, are accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        // Plugins are turned on for every API level above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // On-screen zoom buttons stay hidden while pinch zoom follows zoomEnabled; with it on,
        // pages use a wide viewport and open zoomed out to fit.
        this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to an app that views its MIME type; if none exists,
        // IntentUtils.openUrl tries the URL, and a toast appears if that also finds no app.
        this.webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(Html112459.this.webView.getContext(), url);
                    } catch(ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

            String navigationPage = "";

            Intent intent = this.getIntent();
            if (intent != null)
            {
                navigationPage = intent.getStringExtra("com.taltatec.twicelyrics.NAVIGATION_PAGE");
            }

            if (navigationPage != null && !navigationPage.equals(""))
            {
                String url = "file:///android_asset/Html112459" + navigationPage;

                this.webView.loadUrl(url);
            }
            else
            {
                // Restores the history saved by onSaveInstanceState after the activity is
                // recreated.
                if (savedInstanceState != null)
                {
                    this.webView.restoreState(savedInstanceState);
                }
                else
                {
                    this.webView.loadUrl(getString(R.string.Html112459_webview_content));
                }
            }

        // The same ad load runs again in onDelayedAdLoad.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView history that onCreate restores when no navigation page is given.
            webView.saveState(outState);
        }
    }

    // this string array holds the permissions we need to obtain for geolocation
    private static String[] locationPermissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Pending geolocation request, set by ChromeClient and consumed and cleared by
     * onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 with a pending callback is handled here; anything else goes to the
        // base class.
        boolean allResult = requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null;
        if (allResult) {
            allResult = false;
            // An empty result array counts as denial, and one denied entry is enough to deny: fine
            // granted with coarse denied gives false.
            if (grantResults.length > 0) {
                allResult = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allResult = false;
                        break;
                    }
                }
            }

            // call the callback and forget it
            pendingGeoCallback.invoke(pendingGeoOrigin,allResult, false);
            // Cleared so a later result cannot invoke a stale callback.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True between onResume and onPause; gates the no-connection dialog.
     */
    private boolean resumed;

    private boolean loading = false;

    /**
     * Null until onCreateOptionsMenu runs, so both animation paths check it first.
     */
    MenuItem refreshItem;


    /**
     * Called from onPageStarted and from onCreateOptionsMenu when a load is already running; does
     * nothing before the menu exists.
     */
    protected final void startRefreshAnimation()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.g.b(refreshItem);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Back walks the WebView history first; after an error the history was cleared, so Back leaves
     * the activity.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Kept so page start and finish can drive the refresh animation.
        refreshItem = menu.findItem(R.id.refresh);

        // Brings the menu in line with a load that began before the menu was built.
        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Loading currentUrl rather than calling reload returns to the failed page after an
            // error has blanked the view; reload is used only when no page has started yet.
            case R.id.refresh:
                if (webView != null) {
                    if (this.currentUrl != null)
                    {
                        webView.loadUrl(this.currentUrl);
                    }
                    else
                    {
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

        // Pauses the WebView through reflection; failures are ignored so the lifecycle goes on.
        invokeWebViewMethod("onPause");

        // Cookie syncing is stopped while paused and restarted in onResume.
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class finishes tearing down the activity.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView through the same reflective call used in onPause.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Loads the ad into the same layout used in onCreate.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdPosition.NONE);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it, swallowing lookup,
     * access and invocation failures; skipped when the WebView is gone after a render crash.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch(NoSuchMethodException e) {
                // Suppress
            } catch(IllegalAccessException e) {
                // Suppress
            } catch(InvocationTargetException e) {
                // Suppress
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
}
