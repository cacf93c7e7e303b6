/*
 * Hosts a WebView that shows either a bundled asset page or a start URL taken from a string
 * resource, and sends special link schemes to other apps. onCreate configures the WebView and
 * attaches ArchiveWebViewClient and ArchiveChromeClient, then picks the first page. The client
 * keeps currentUrl and pendingUrl, which are shared by link routing, error handling and the
 * refresh menu item. A failed main-page load is replaced by about:blank and followed by a retry
 * dialog, which is shown only while the resumed flag set by onResume is true. Geolocation prompts
 * are held in pendingGeoCallback and pendingGeoOrigin until the runtime permission result with
 * request code 1 arrives.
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

import com.taltatec.twicelyrics.AdPosition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html111430 extends AndromoActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * Holds -1 until onCreate reads the colour from AdConfig, so the read happens at most once per
     * instance.
     */
    int windowColor = -1;

    /**
     * URL of the last page whose load started, excluding about:blank, so that refresh and retry
     * reload the real page instead of the blank placeholder.
     */
    private String currentUrl;
    /**
     * Set in onResume and cleared in onPause; showRetryDialog builds no dialog while this is
     * false.
     */
    private boolean resumed;
    private int pendingValue = -1;
    private boolean externalUrlMode = false;
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Passed with request code 1 to requestPermissions; onRequestPermissionsResult matches on that
     * same code.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Geolocation callback and origin parked while a permission request or rationale dialog is
     * open; onRequestPermissionsResult uses them and then sets both back to null.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Decides which navigations stay in the WebView and which go to other apps, and turns
     * main-page load errors into a retry dialog.
     */
    final class ArchiveWebViewClient extends WebViewClient {
        /**
         * Last URL that handleUrl or the launch helpers intercepted; the about:blank branch of
         * handleUrl uses it to replay that navigation.
         */
        String pendingUrl = "";

        /**
         * Newer overload, targeted at API N, that passes the request's Uri straight to handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded in pendingUrl and swallowed by returning true, so
            // the WebView loads nothing.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                pendingUrl = url;
                return true;
            }
        }

        /**
         * Records the URI as pendingUrl before starting the activity, so an about:blank replay can
         * dispatch it again. An errorMessageRes of 0 suppresses the toast. handleUrl ignores the
         * boolean result and returns true either way.
         */
        private boolean launchExternalIntent(String action, Uri uri, int errorMessageRes) {
            pendingUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (errorMessageRes != 0)
                    Toast.makeText(getApplicationContext(), errorMessageRes, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern as launchExternalIntent, but the Intent comes from
         * IntentUtils.createSmsIntent, and on failure the toast is always the generic no-app
         * message.
         */
        private boolean launchAppIntent(Uri uri, String scheme) {
            pendingUrl = uri.toString();
            try {
                Intent i = IntentUtils.createSmsIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the navigation has been dealt with and the WebView must not load it,
         * and false to let the WebView load it. Checks run in order: internal URIs, then tel,
         * sms/smsto, mailto, geo, market and vnd.youtube, then the branch chosen by
         * externalUrlMode. For example, a tel: link becomes an ACTION_DIAL intent on the converted
         * dial URI and returns true.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // Internal URIs never reach the WebView; a failed open only shows a toast that
            // contains the display form of the URI.
            if (UrlUtils.isInternalUri(uri)) {
                if (!IntentUtils.openInternalUri(Html111430.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                pendingUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_DIAL, UriBuilder.prepare(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // The sms and smsto schemes get this dedicated handling only when externalUrlMode is
            // off.
            if (!externalUrlMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchAppIntent(UriBuilder.prepare(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchExternalIntent(Intent.ACTION_VIEW, UriBuilder.prepare(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // In external mode, URIs that UrlUtils accepts for the WebView load in place.
            // Everything else is converted by UriBuilder.toExternalUri and opened in another app,
            // and the method then ends at the final return true.
            if (externalUrlMode) {
                Uri newUri = null;
                String newUrl = null;
                try {
                    if (UrlUtils.shouldLoadInWebView(uri)) {
                        pendingUrl = urlString;
                        return false;
                    }
                    newUri = UriBuilder.toExternalUri(uri);
                    newUrl = newUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // The toast and the stored pendingUrl depend on how far processing got. If
                    // newUri is non-null, the conversion succeeded, so the converted URL is shown;
                    // otherwise the original is.
                    if (UrlUtils.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.shortenUrl(UrlUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        pendingUrl = urlString;
                    } else if (newUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(newUri)),
                                Toast.LENGTH_SHORT).show();
                        pendingUrl = newUrl;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        pendingUrl = urlString;
                    }
                    return true;
                }
                pendingUrl = newUrl;
            } else {
                // The asset webkit root loads directly and leaves pendingUrl unchanged.
                if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                }

                if ("about:blank".equalsIgnoreCase(urlString)) {
                    // Retry the last intercepted URL: external schemes are handled again, others are loaded
                    Uri u = Uri.parse(pendingUrl);
                    boolean wasExternal = false;
                    if (u != null) {
                        String pendingScheme = u.getScheme();
                        // Lists the schemes that the earlier branches send out of the WebView,
                        // plus andromo. Any other pending URL is loaded into the view, and the
                        // blank page itself is never loaded through this path.
                        if ("andromo".equals(pendingScheme) || "tel".equals(pendingScheme) || "mailto".equals(pendingScheme) || "geo".equals(pendingScheme) || "market".equals(pendingScheme) || "vnd.youtube".equals(pendingScheme) || "sms".equals(pendingScheme) || "smsto".equals(pendingScheme))
                            wasExternal = true;
                    }

                    if (wasExternal) {
                        handleUrl(view, u);
                    } else {
                        view.loadUrl(pendingUrl);
                    }
                    return true;
                }
                // Ordinary navigation: remember the URL and let the WebView load it.
                pendingUrl = urlString;
                return false;
            }
            return true;
        }

        /**
         * Destroys the crashed WebView and nulls the field. Returning true reports the crash as
         * handled, so the app process is not killed. The null checks elsewhere in the activity
         * exist for this state.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // this is called in the UI thread for every resource loaded (css, js, png, gif, etc)
        }

        /**
         * Every page start sets loading to true and calls showLoading, even for about:blank.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            showLoading();
        }

        /**
         * Clears loading, which onCreateOptionsMenu reads, and syncs cookies through the
         * CookieSyncManager created in onCreate.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) android.support.v4.view.g.a(refreshItem);
            CookieSyncManager.getInstance().sync();

            // Once the blank error placeholder finishes, history is cleared, so the back key
            // handled in onKeyDown finds no earlier entry to return to.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
            // this is called in the UI thread
        }

        /**
         * Both onReceivedError overloads go to showRetryDialog; this one takes the failing URL
         * from the request and is targeted at API N.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showRetryDialog(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        /**
         * Only failures of the main page are acted on; a failing sub-resource such as an image has
         * a URL different from currentUrl and is ignored. The page is replaced with about:blank
         * first. currentUrl still holds the failed URL because onPageStarted skips about:blank, so
         * Retry reloads it.
         */
        private void showRetryDialog(final WebView view, final String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // No dialog is built while the activity is paused or finishing; the blank page
                // stays until the user refreshes.
                if (!resumed || isFinishing()) return;
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html111430.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null) {
                            view.loadUrl(currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    final class ArchiveChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, final long currentQuota, final long estimatedSize, final long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, an estimate of 5 MB raises the quota
            // to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Each branch ends with a callback invocation, either here, from the dialog, or later in
         * onRequestPermissionsResult. The last invoke argument is false, so the decision is not
         * retained for the origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Access is allowed at once only when both fine and coarse location are already
            // granted.
            if (ContextCompat.checkSelfPermission(Html111430.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Html111430.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // Stored before any dialog or request, because the answer arrives asynchronously
                // in the listeners below or in onRequestPermissionsResult.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                // If Android asks for a rationale for either permission, explain first. OK starts
                // the request, and Cancel, or dismissing the dialog, denies the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html111430.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Html111430.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Html111430.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Html111430.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                } else {
                    ActivityCompat.requestPermissions(Html111430.this, locationPermissions, 1);
                }
            }
        }
    }

    /**
     * Results with another request code, or with no parked geolocation callback, go to the
     * superclass. Success needs a non-empty result array in which every entry is granted. For
     * example, GRANTED followed by DENIED gives false, and an empty array from an interrupted
     * request also gives false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean success = false;
        if (grantResults.length > 0) {
            success = true;
            for (int permissionResult : grantResults) {
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    break;
                }
            }
        }
        pendingGeoCallback.invoke(pendingGeoOrigin, success, false);
        // Clearing the parked pair makes a later unrelated result with code 1 fall through to the
        // superclass.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html111430_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Order matters: the superclass sets up the activity, and the WebView is looked up only after
     * that. CookieSyncManager.createInstance must run before getInstance is used in
     * onPageFinished, onPause and onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window colour is read only once, while the field still holds -1.
        if (windowColor == -1) windowColor = AdConfig.getWindowColor(this);

        setToolbarTitle(R.string.Html111430_activity_title);
        CookieSyncManager.createInstance(this);

        // Create and assign webView control
        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new ArchiveChromeClient());

        // Geolocation is switched on in the settings only when the flag allows it; the chrome
        // client also checks the flag on each prompt.
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // One zoomEnabled flag controls pinch zoom, zoom support, overview mode and wide viewport;
        // the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered to an app that can view the URL with its MIME type. Failing
        // that, the URL goes to IntentUtils.openUrl, and only when that also fails is a toast
        // shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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

        String navigationPage = "";
        Intent dataIntent = this.getIntent();
        if (dataIntent != null) navigationPage = dataIntent.getStringExtra("com.taltatec.twicelyrics.NAVIGATION_PAGE");
        if (navigationPage != null && !navigationPage.equals("") && isAssetPage("file:///android_asset/Html111430" + navigationPage)) {
            webView.loadUrl("file:///android_asset/Html111430" + navigationPage);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html111430_webview_content));
        }
  
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field can already be null here if the render process died, so saving state is
        // skipped in that case.
        if (webView != null) webView.saveState(outState);
    }

    /**
     * Called from onPageStarted and from onCreateOptionsMenu while a load is in progress; it does
     * nothing until the menu exists.
     */
    protected final void showLoading() {
        if (refreshItem != null) android.support.v4.view.g.b(refreshItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and falls through to the activity only when there
        // is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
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
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be created after a page has started loading, so the loading state is
        // applied again here.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) showLoading();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loads currentUrl rather than calling reload. After an error the view holds
                    // about:blank, and reload would only reload that blank page.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView through reflection, stops cookie syncing and clears resumed, which
        // suppresses the retry dialog.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the superclass tears down the activity; it is skipped
        // when a render-process crash already destroyed it.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
  
    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause in reverse order: resume the WebView, restart cookie sync, then allow
        // dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper declared below, using the "material" key.
        return reachabilityChecker.isReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    /**
     * A single static helper shared by all instances of this activity.
     */
    private static AndromoActivity.ParentReachableHelper reachabilityChecker = new AndromoActivity.ParentReachableHelper();

    private static boolean isAssetPage(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null) return false;
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) return false;
        }
        return path.startsWith("/android_asset/Html111430");
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method or a
     * failed invocation is silently ignored, so the call then does nothing, and nothing is done
     * when the WebView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            Method method = null;
            try {
                method = WebView.class.getMethod(methodName);
            } catch (NoSuchMethodException e) { }
            if (method != null) {
                try {
                    method.invoke(webView);
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
    }
}
