/*
 * Hosts one WebView that shows bundled HTML asset pages or a configured start URL, inside the
 * toolbar, menu and ad framework of the base activity. onCreate sets up the WebView, a chrome
 * client for database quota and geolocation prompts, a view client for page lifecycle, error retry
 * and link routing, and a download listener that hands files to other apps. handleUrl sends
 * special schemes to dialer, messaging, mail, maps, store and video apps, and keeps other links in
 * the WebView or hands them out depending on externalAppsEnabled. The fields currentUrl,
 * isPageLoading, refreshItem and isResumed link the client callbacks with the refresh action, the
 * retry dialog and the lifecycle methods. A geolocation prompt that needs runtime permission keeps
 * its callback and origin in fields until onRequestPermissionsResult answers request code 1.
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

/**
 * Most one-line overrides below return fixed values that set up the base activity for this screen:
 * toolbar on, not a detail screen, and no custom window color handling.
 */
public class Html112624 extends AndromoActivity {
    WebView webView;
    /**
     * -1 means unset; onCreate fills it from AdConfig only while it still holds -1.
     */
    int windowColor = -1;
    /**
     * Last non-blank URL whose load started; the retry dialog and the refresh action reload it.
     */
    private String currentUrl;
    private int pendingIndex = -1;
    /**
     * Nothing in this class assigns it. While it is false, sms/smsto links go to the messaging app
     * and the delegation block in handleUrl is skipped.
     */
    private boolean externalAppsEnabled = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu built in the middle of a load can
     * update its refresh item at once.
     */
    private boolean isPageLoading = false;
    MenuItem refreshItem;
    /**
     * While false, WebView geolocation stays off and the chrome client denies every prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Feeds the five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Set by onResume and cleared by onPause; the retry dialog is shown only while it is true.
     */
    private boolean isResumed;
    /**
     * Holds a geolocation prompt that is waiting on a runtime permission answer;
     * onRequestPermissionsResult invokes it and then clears it with the origin below.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;
    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] permissionsLocation = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so every instance shares one helper; isParentReachable passes it this activity and
     * "material".
     */
    private static AndromoActivity.ParentReachableHelper sharedHelper = new AndromoActivity.ParentReachableHelper();

    @Override
    protected boolean isParentReachable() { return sharedHelper.isReachable(this, "material"); }
    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Html112624_activity_title); }
    @Override
    protected String getActivityTypeForAnalytics() { return "HTML Archive"; }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected void setContentView() { this.setContentView(R.layout.webview_main); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a color that was already set and asks AdConfig only when none is set.
        if (this.windowColor == -1) {
            this.windowColor = AdConfig.getWindowColor(this);
        }

        // Set activity toolbar/action bar title
        this.setToolbarTitle(R.string.Html112624_activity_title);

        // Initialize CookieSyncManager
        CookieSyncManager.createInstance(this);

        // Find webview
        webView = findViewById(R.id.webView1);

        // The chrome client answers database quota requests and geolocation prompts; the view
        // client set below owns navigation and errors.
        webView.setWebChromeClient(new HtmlChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new HtmlWebViewClient());

        // Enable javascript in Html
        webView.getSettings().setJavaScriptEnabled(true);

        // Allow JS to open windows
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so package com.example gives
        // /data/data/com.example/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed content mode and third-party cookies exist only from API 21, so they are set only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom controls are never displayed even when zoom is on, so zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        //Allow webView to handle requests for content by asking another application to open them
        webView.setDownloadListener(new DownloadListener(){
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // First tries a view intent with the URL and mime type, then IntentUtils.openUrl
                // with the bare URL, and shows a toast only if both find no activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch(android.content.ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(webView.getContext(), url);
                    } catch(android.content.ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Check for navigation page intent
        String navigationPageAssetLocation = "";
        // Start page precedence: a valid navigation extra, then saved WebView state, then the
        // default content string.
        Intent intent = getIntent();
        if (intent != null) {
            navigationPageAssetLocation = intent.getStringExtra("com.taltatec.twicelyrics.NAVIGATION_PAGE");
        }

        // If navigation page is specified in intent, load it
        if ((null != navigationPageAssetLocation) && (!"".equals(navigationPageAssetLocation))
                && isInsideAssetFolder("file:///android_asset/Html112624" + navigationPageAssetLocation)) {
            // Reached only for a non-empty extra whose path has no ".." segment; otherwise this
            // falls through to saved state or the default page.
            navigationPageAssetLocation = "file:///android_asset/Html112624" + navigationPageAssetLocation;
            webView.loadUrl(navigationPageAssetLocation);
        }
        else if (savedInstanceState != null) {
            // Restore webView state
            webView.restoreState(savedInstanceState);
        }
        else {
            //Load url in webView
            webView.loadUrl(getString(R.string.Html112624_webview_content));
        }

        // Load ad if applicable
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }


    /**
     * Turns backslashes into slashes so they are parsed as separators, then rejects any path with
     * a ".." segment. For example "/sub/page.html" passes and "/sub/../../x" fails.
     */
    private static boolean isInsideAssetFolder(String url) {
        Uri uri = Uri.parse(url.replace('\\', '/'));
        for (String segment : uri.getPathSegments()) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pairs with restoreState in onCreate. The null check covers a WebView already destroyed
        // in onRenderProcessGone.
        super.onSaveInstanceState(outState);
        // Save webView state
        if (webView != null)
            webView.saveState(outState);
    }

    final class HtmlChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so an estimated 5 MB database gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse permission must already be granted to allow at once; the
                // last argument false means the answer is not remembered.
                if ((ContextCompat.checkSelfPermission(Html112624.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Html112624.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // We have permission, so allow geolocation
                    callback.invoke(origin, true, false);
                }
                else {
                    // Kept so the dialog listeners or onRequestPermissionsResult can answer this
                    // prompt later.
                    geolocationCallback = callback;
                    geolocationOrigin = origin;

                    // Get user approval
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html112624.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html112624.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show explanation dialog
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Cancel denies right away, so the page does not wait on
                                        // an unanswered prompt.
                                        geolocationCallback.invoke(geolocationOrigin, false, false);
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // OK leaves the prompt pending; the answer comes through
                                        // onRequestPermissionsResult with code 1.
                                        ActivityCompat.requestPermissions(Html112624.this, permissionsLocation, 1);
                                        return;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog by back or by touching outside also
                                // denies.
                                geolocationCallback.invoke(geolocationOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Html112624.this).
                                setMessage(message).
                                setPositiveButton(android.R.string.ok, onClickListener).
                                setNegativeButton(android.R.string.cancel, onClickListener).
                                setOnCancelListener(cancelListener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Request permissions now
                        ActivityCompat.requestPermissions(Html112624.this, permissionsLocation, 1);
                    }
                }
            } else {
                // With geolocation disabled, every origin is denied without asking.
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 is the geolocation request; other codes go straight to the base class.
        switch (requestCode) {
            case 1: {
                if ((geolocationCallback != null) && (geolocationOrigin != null)) {
                    boolean allowed = true;
                    // An empty result, as from an interrupted request, counts as denial, and one
                    // denied entry denies all, so [GRANTED, DENIED] gives false.
                    if (grantResults.length > 0) {
                        // Allow geolocation if all granted
                        for (int i : grantResults) {
                            if (i != PackageManager.PERMISSION_GRANTED) {
                                allowed = false;
                                break;
                            }
                        }
                    } else {
                        allowed = false;
                    }
                    geolocationCallback.invoke(geolocationOrigin, allowed, false);
                    // Cleared so a later result cannot invoke a prompt that has already been
                    // answered.
                    geolocationCallback = null;
                    geolocationOrigin = null;
                } else {
                    // No pending prompt, so the result is passed to the base class.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }

    final class HtmlWebViewClient extends WebViewClient {
        String lastLoadedUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the WebView and nulls the field; returning true reports the crash as
            // handled. Code that touches webView later (save state, refresh, back key,
            // pause/resume, destroy) checks for null first.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        /**
         * Acts only when the failing URL equals currentUrl, so a failed sub-resource with a
         * different URL does not replace the page.
         */
        private void showRetryDialog(final WebView view, final String url) {
            // Only show dialog if requested url has not changed
            if ((null != currentUrl) && (currentUrl.equals(url))) {
                // Load about:blank for now which is a safe url to use if we allow user to decide to retry
                view.loadUrl("about:blank");

                // Let user decide whether to retry
                if (isResumed && !isFinishing()) {
                    // Shown only while resumed and not finishing, so no dialog is created for an
                    // activity in the background.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html112624.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");

                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface inDialog, int whichButton) {
                            // currentUrl still holds the failed page because onPageStarted skips
                            // about:blank.
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface inDialog, int whichButton) {
                            inDialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }
        }

        // Remember the current url and show the loading state
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so the placeholder load from showRetryDialog does not
            // overwrite the URL that Retry and Refresh need.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            isPageLoading = true;
            // Marks the refresh item for the loading state, or does nothing if the menu has not
            // been created yet.
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isPageLoading = false;
            // refreshItem is null until onCreateOptionsMenu runs.
            if (refreshItem != null) {
                android.support.v4.view.g.a(refreshItem);
            }

            // Sync cookies
            CookieSyncManager.getInstance().sync();

            // Clear history after blank page is loaded
            if (url.equals("about:blank")) {
                // When the blank placeholder finishes loading, the whole back history is wiped, so
                // Back cannot return to it or to the pages before it.
                view.clearHistory();
            }
        }

        // Error handling for API < 23
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback, which gives only the failing URL string.
            showRetryDialog(view, failingUrl);
        }

        // Error handling for API >= 23
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
            // Newer callback, which can also fire for sub-resources; the URL check in
            // showRetryDialog filters those out.
            showRetryDialog(view, req.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String inUrl) {
            // A null or empty URL is blocked and recorded as lastLoadedUrl without loading
            // anything.
            if ((inUrl == null) || (inUrl.equals(""))) {
                lastLoadedUrl = inUrl;
                return true;
            }
            else {
                return handleUrl(view, Uri.parse(inUrl));
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            // The request-based overload routes through the same handleUrl logic.
            return handleUrl(view, req.getUrl());
        }

        /**
         * Records the URI as lastLoadedUrl before trying, so the about:blank branch of handleUrl
         * can replay it. Any exception is caught; a failureMessage of 0 suppresses the toast.
         * handleUrl ignores the return value.
         */
        private boolean launchIntent(String action, Uri uri, int failureMessage) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Html112624.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failureMessage != 0) {
                    Toast.makeText(getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Builds the messaging intent from the URI and its original scheme; on any failure it
         * shows the generic no-app toast.
         */
        private boolean launchIntentFor(final Uri uri, final String scheme) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createSmsIntent(uri, scheme);
                Html112624.this.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }

        /**
         * Returning true means the WebView does not load the URL; false lets it load. The order
         * matters: in-app URIs come first, then the fixed schemes, then delegation to external
         * apps, and finally the in-WebView cases.
         */
        private boolean handleUrl(WebView view, final Uri inUri) {
            String scheme = inUri.getScheme();
            String url = inUri.toString();

            // Internal URIs are opened inside the app and always consumed, with a toast naming the
            // display URL if opening fails.
            if (UrlUtils.isInternalUri(inUri)) {
                if (!IntentUtils.openInternalUri(Html112624.this, inUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(inUri)), Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = inUri.toString();
                return true;
            }

            // Each fixed-scheme branch below returns true whether or not an app was found; the
            // failure is reported only by launchIntent's toast.
            if (("tel".equals(scheme))) {
                // Allow dialer to handle this url
                launchIntent(Intent.ACTION_DIAL, UriBuilder.prepare(UrlUtils.toDialUri(inUri), 5432), R.string.dialer_not_available);
                return true;
            }

            // Runs only while externalAppsEnabled is false; otherwise sms links fall through to
            // the delegation block.
            if ((!externalAppsEnabled) && ("sms".equals(scheme) || ("smsto".equals(scheme)))) {
                // Allow messaging app to handle this url
                launchIntentFor(UriBuilder.prepare(inUri, 5432), scheme);
                return true;
            }

            if (("mailto".equals(scheme))) {
                // Allow email app to handle this url
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(inUri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if (("geo".equals(scheme))) {
                // Allow maps app to handle this url
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(inUri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if (("market".equals(scheme))) {
                // Allow Google Play to handle this url
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(inUri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                // Allow Youtube to handle this url
                launchIntent(Intent.ACTION_VIEW, UriBuilder.prepare(inUri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // From here on, every URL is handed to another app unless UrlUtils says that it
            // should load in the WebView.
            if (externalAppsEnabled) {
                // Delegate unhandled urls to another application
                String lastUrl = url;
                // Stays null if toExternalUri throws, which selects the error toast in the
                // fallback below.
                Uri lastUri = null;
                try {
                    // URLs meant for the WebView are left to load normally.
                    if (UrlUtils.shouldLoadInWebView(inUri)) {
                        // Save the url and let the webview handle it
                        lastLoadedUrl = url;
                        return false;
                    }
                    else {
                        // Normalize the URI for the app that opens it
                        lastUri = UriBuilder.toExternalUri(inUri);
                        lastUrl = lastUri.toString();

                        try {
                            // A missing app shows a toast, but the URL is still consumed below.
                            IntentUtils.openUrl(view.getContext(), lastUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastLoadedUrl = lastUrl;
                        return true;
                    }
                } catch (Exception e) {
                }

                // Reached only after the try block threw. The toast shows the shortened URL for
                // WebView URLs, else the converted external form when there is one, else the
                // original.
                if (UrlUtils.shouldLoadInWebView(inUri)) {
                    // Show specific error message and return
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.shortenUrl(UrlUtils.getDisplayUrl(inUri))), Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = url;
                }
                else {
                    // Couldn't convert to an Intent, so show an error
                    if (lastUri != null) {
                        String displayUrl = UrlUtils.getDisplayUrl(lastUri);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayUrl), Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = lastUrl;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(inUri)), Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = url;
                    }
                }

                // In delegation mode every URL that reaches this point is consumed.
                return true;
            }

            // Only this exact URL string passes through unchanged.
            if (("file:///android_asset/webkit/".equals(url))) {
                // Pass this through to the webview
                return false;
            }
            else if (("about:blank".equalsIgnoreCase(url))) {
                // A navigation to about:blank replays lastLoadedUrl. If its scheme is one of the
                // listed ones, handleUrl runs again on it (for example a tel: link dials again);
                // any other URL is loaded directly into the view.
                boolean handled = false;
                Uri uri = Uri.parse(lastLoadedUrl);
                if (uri != null) {
                    String newScheme = uri.getScheme();
                    if (("andromo".equals(newScheme)) ||
                            ("tel".equals(newScheme)) ||
                            ("mailto".equals(newScheme)) ||
                            ("geo".equals(newScheme)) ||
                            ("market".equals(newScheme)) ||
                            ("vnd.youtube".equals(newScheme)) ||
                            ("sms".equals(newScheme)) ||
                            ("smsto".equals(newScheme))) {
                        handled = true;
                    }
                }
                if (handled) {
                    handleUrl(view, uri);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
            }
            else {
                // Let webview handle this request and save it as the last requested URL
                lastLoadedUrl = url;
                return false;
            }

            // The about:blank case is always consumed, because the replay above does its own
            // routing or loading.
            return true;
        }
    }

    @Override
    public void onStart() { super.onStart(); }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu holds the refresh item that the page callbacks update.
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Store refresh item
        refreshItem = menu.findItem(R.id.refresh);

        // If page is currently loading, update refresh item now
        if (isPageLoading) {
            // Catches up on a load that started before the menu existed.
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called at page start and after the menu is built; it does nothing until refreshItem is set.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Loads currentUrl instead of reloading, so after a failure replaced by
                // about:blank, Refresh returns to the failed page; reload is used only when no
                // page load has started.
                if (webView != null) {
                    if (currentUrl != null)
                        webView.loadUrl(currentUrl);
                    else
                        webView.reload();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first, and leaves the activity only when there is no
        // history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection, then stops cookie syncing and clears isResumed so
        // no retry dialog appears while paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        // Destroys the WebView before the base class tears down the activity; the null check
        // covers a renderer crash that already destroyed it.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and allows retry dialogs
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same layout that onCreate uses.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    private void invokeWebViewMethod(String name) {
        //try to call methods like onPause and onResume if they exist, but only
        //on versions of the control that provide them.
        Method method;

        if (webView != null) {
            try {
                // Looks up a public no-argument method by name; if it is missing, inaccessible or
                // throws, the failure is ignored and the call is skipped.
                method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
