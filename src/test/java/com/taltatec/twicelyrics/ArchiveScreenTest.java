/*
 * Robolectric tests of the four archive screens, each opened through Dashboard so it gets the very
 * intent the dashboard starts. The tests call the screens' WebViewClient, WebChromeClient and
 * download listener directly through ShadowWebView, as a WebView would. They then check what can
 * be observed: loaded URLs, dialogs, toasts, started intents, permission requests, and whether the
 * screen finishes. The main looper is idled after clicks so that posted work runs before the
 * asserts.
 */
package com.taltatec.twicelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArchiveScreenTest {

    /**
     * Every archive layout holds its WebView under the id webView1, and all the helpers rely on
     * that.
     */
    static WebView webView(AndromoActivity screen) {
        return screen.findViewById(R.id.webView1);
    }

    static WebViewClient client(AndromoActivity screen) {
        // Returns the client the screen installed, so tests can drive its callbacks in place of a
        // real WebView.
        return shadowOf(webView(screen)).getWebViewClient();
    }

    @Test
    public void eachScreenShowsItsTitleUpItsIndexAndNoAd() {
        // The titles line up by index with Dashboard.ARCHIVES, and the string resources must
        // resolve to exactly these.
        String[] titles = {"Archive 1", "Archive 2", "Archive 3", "Archive 4"};
        for (int i = 0; i < titles.length; i++) {
            AndromoActivity screen = Dashboard.open(Dashboard.ARCHIVES[i].asSubclass(AndromoActivity.class), null);
            String folder = Dashboard.ARCHIVES[i].getSimpleName();
            assertEquals(titles[i], ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
            // Up appears because each archive reaches the dashboard as its parent. The check uses
            // a bit mask because the display options hold several flags.
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // Each screen loads index.html from an asset folder named after its class's simple
            // name.
            assertEquals("file:///android_asset/" + folder + "/index.html", shadowOf(webView(screen)).getLastLoadedUrl());
            // AdLoader places nothing, so the ad row has no children.
            assertEquals(0, ((LinearLayout) screen.findViewById(R.id.contentAdLayout)).getChildCount());
        }
    }

    @Test
    public void upReturnsToTheDashboard() {
        Html112459 screen = Dashboard.open(Html112459.class, null);
        // clickMenuItem returns what onOptionsItemSelected returned, and true means findParent
        // found the dashboard.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), up.getComponent().getClassName());
        // The archive finishes itself after starting its parent.
        assertTrue(screen.isFinishing());
    }

    /** Html111430 and Html112624 refuse a page path with ".." and show their index; the other two load the path as given. */
    @Test
    public void navigationPageOpensThatPage() {
        boolean[] refusesDotDot = {true, false, true, false};
        for (int i = 0; i < refusesDotDot.length; i++) {
            Class<? extends AndromoActivity> archive = Dashboard.ARCHIVES[i].asSubclass(AndromoActivity.class);
            String base = "file:///android_asset/" + archive.getSimpleName();
            assertEquals(base + "/page2.html", shadowOf(webView(Dashboard.open(archive, "/page2.html"))).getLastLoadedUrl());
            // The page extra is appended to the asset folder as given. A path with .. therefore
            // leaves that folder on the screens that load it, while the refusing screens load
            // index.html.
            String climbing = shadowOf(webView(Dashboard.open(archive, "/../secret.html"))).getLastLoadedUrl();
            assertEquals(refusesDotDot[i] ? base + "/index.html" : base + "/../secret.html", climbing);
        }
    }

    @Test
    public void loadErrorShowsNoConnectionDialogWithRetryAndCancel() {
        // setup() runs create, start and resume, so the screen is in the foreground when the
        // errors arrive.
        ActivityController<Html112625> controller = Robolectric.buildActivity(Html112625.class, Dashboard.tap(3)).setup();
        Html112625 screen = controller.get();
        WebView webView = webView(screen);
        WebViewClient client = client(screen);
        String page = "file:///android_asset/Html112625/index.html";
        // onPageStarted records the page being loaded, and only an error for that exact URL counts
        // as a page failure.
        client.onPageStarted(webView, page, null);

        // An error for a subresource, here an image, shows no dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "file:///other.png");
        assertNull(ShadowDialog.getLatestDialog());

        // An error on the main page blanks the WebView with about:blank and shows the dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet connection", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Please check your connection and try again.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Retry reloads the failed page; the idle lets the posted click handling run first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // A new error shows a second dialog, and its Cancel button only dismisses it.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());

        // Once the screen is paused, a further error shows no dialog, so the latest dialog is
        // still the cancelled one.
        controller.pause();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        assertEquals(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshItemIsBusyWhileAPageLoadsAndReloadsIt() {
        Html112624 screen = Dashboard.open(Html112624.class, null);
        // Idling lets the toolbar menu inflate before the refresh item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = webView(screen);
        MenuItem refresh = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // The refresh icon's drawable level marks loading: it is 0 when idle and 1 while a page
        // loads.
        assertEquals(0, refresh.getIcon().getLevel());

        String page = "file:///android_asset/Html112624/page2.html";
        client(screen).onPageStarted(webView, page, null);
        assertEquals(1, refresh.getIcon().getLevel());
        client(screen).onPageFinished(webView, page);
        assertEquals(0, refresh.getIcon().getLevel());

        // Refresh ignores about:blank, the page the error path loads, and reloads the last other
        // page that started, here page2.
        client(screen).onPageStarted(webView, "about:blank", null);
        webView.loadUrl("about:blank");
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheWebViewHistoryThenLeaves() {
        Html112624 screen = Dashboard.open(Html112624.class, null);
        ShadowWebView webView = shadowOf(webView(screen));
        // While the WebView can go back, Back steps back in history and the screen stays open.
        webView.setCanGoBack(true);
        pressBack(screen);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        // With no history left, Back finishes the screen, and goBack is not called again.
        webView.setCanGoBack(false);
        pressBack(screen);
        assertEquals(1, webView.getGoBackInvocations());
        assertTrue(screen.isFinishing());

        // After the renderer is gone the WebView is destroyed and dropped: Back leaves the screen.
        for (Class<?> archive : Dashboard.ARCHIVES) {
            AndromoActivity gone = Dashboard.open(archive.asSubclass(AndromoActivity.class), null);
            client(gone).onRenderProcessGone(webView(gone), null);
            pressBack(gone);
            assertTrue(gone.isFinishing());
        }
    }

    /**
     * Both down and up events are sent, because the platform handles Back on key up; the idle then
     * runs any posted back handling.
     */
    static void pressBack(AndromoActivity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsGoToAViewIntentWithTheirTypeElseTheUrlOpens() throws Exception {
        Html112624 screen = Dashboard.open(Html112624.class, null);
        String url = "https://example.org/lyrics.pdf";
        // Calls the download listener directly, as the WebView does for a link it cannot show
        // itself.
        shadowOf(webView(screen)).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(url, viewer.getDataString());
        // When an app takes the type, the viewer intent carries both the URL and the MIME type.
        assertEquals("application/pdf", viewer.getType());

        // From here only http and https views resolve, so the typed intent fails and the screen
        // falls back to a plain view of the URL with no type.
        Dashboard.onlyABrowserInstalled();
        shadowOf(webView(screen)).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(url, browser.getDataString());
        assertNull(browser.getType());

        // A page-made download that no app takes, not even as a link: a toast, and the screen stays.
        for (Class<?> archive : Dashboard.ARCHIVES) {
            AndromoActivity other = Dashboard.open(archive.asSubclass(AndromoActivity.class), null);
            // onlyABrowserInstalled is still in effect, and a data: URL matches neither the typed
            // viewer nor the browser filter, so both starts fail.
            shadowOf(webView(other)).getDownloadListener().onDownloadStart("data:application/pdf;base64,JVBERi0=", "agent", "attachment", "application/pdf", 8);
            assertEquals(other.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
            assertFalse(other.isFinishing());
        }
    }

    @Test
    public void geolocationIsRefusedWhileOff() {
        Html111430 screen = Dashboard.open(Html111430.class, null);
        GeoAnswer answer = new GeoAnswer();
        shadowOf(webView(screen)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org", answer);
        // given holds the origin and the allow flag; the retain flag is not recorded.
        assertEquals("https://example.org false", answer.given);
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }

    /** The prompt's paths as written, with the screen's geolocation switched on. */
    @Test
    public void geolocationPermissionPathsWhenOn() throws Exception {
        Html111430 screen = Dashboard.open(Html111430.class, null);
        // Switches geolocation on by setting the private geolocationEnabled field of Html111430
        // through reflection.
        java.lang.reflect.Field enabled = Html111430.class.getDeclaredField("geolocationEnabled");
        enabled.setAccessible(true);
        enabled.setBoolean(screen, true);
        WebChromeClient chrome = shadowOf(webView(screen)).getWebChromeClient();

        // When a rationale is due, the screen first shows an explanatory dialog instead of asking
        // for the permission.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        GeoAnswer declined = new GeoAnswer();
        chrome.onGeolocationPermissionsShowPrompt("https://b.example", declined);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.location_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // Declining the rationale answers the origin with false and makes no permission request.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://b.example false", declined.given);

        GeoAnswer granted = new GeoAnswer();
        // Accepting the rationale requests the permissions with request code 1 and leaves the
        // callback pending, so given stays null.
        chrome.onGeolocationPermissionsShowPrompt("https://c.example", granted);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(granted.given);
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Two results, for fine and coarse location, both granted: the pending origin is answered
        // with true.
        screen.onRequestPermissionsResult(1, new String[0],
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("https://c.example true", granted.given);

        // Without a rationale the permissions are asked at once; Android answers this second
        // request while the first is open with an empty result, which counts as a denial.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        GeoAnswer interrupted = new GeoAnswer();
        chrome.onGeolocationPermissionsShowPrompt("https://a.example", interrupted);
        assertEquals("https://a.example false", interrupted.given);

        // When the permissions are already held, the prompt is answered true at once, with no
        // dialog and no request.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GeoAnswer allowed = new GeoAnswer();
        chrome.onGeolocationPermissionsShowPrompt("https://d.example", allowed);
        assertEquals("https://d.example true", allowed.given);
    }

    @Test
    public void webViewStateLifecycleRendererAndQuota() {
        // Dashboard.tap(1) gives the Html112459 intent, and the same intent rebuilds the screen
        // from the saved bundle below.
        ActivityController<Html112459> controller = Robolectric.buildActivity(Html112459.class, Dashboard.tap(1)).setup();
        WebView webView = webView(controller.get());
        // Pushing a history entry makes page2 the current item in the state that gets saved.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/Html112459/page2.html");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Html112459 restored = Robolectric.buildActivity(Html112459.class, Dashboard.tap(1)).setup(state).get();
        assertEquals("file:///android_asset/Html112459/page2.html",
                webView(restored).copyBackForwardList().getCurrentItem().getUrl());

        // Pausing and resuming the activity is passed on to its WebView.
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        long[] quota = new long[1];
        // With a current quota of 0, an estimated size of 5,000,000 and a total quota of 0, the
        // granted quota is 10,000,000.
        shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota("file:///x", "db", 0, 5_000_000, 0,
                new WebStorage.QuotaUpdater() {
                    @Override
                    public void updateQuota(long newQuota) {
                        quota[0] = newQuota;
                    }
                });
        assertEquals(10_000_000, quota[0]);

        // Returning true tells the WebView that the app handled the lost renderer, so the app
        // keeps running; the screen also destroys its WebView.
        assertTrue(shadowOf(webView).getWebViewClient().onRenderProcessGone(webView, null));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // After the WebView is gone, refresh still reports handled, and pause followed by resume
        // must not throw.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.refresh));
        controller.pause().resume();
    }

    /**
     * Records the last answer as the origin plus the allow flag; it stays null until the page gets
     * an answer.
     */
    static final class GeoAnswer implements GeolocationPermissions.Callback {
        String given;

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            given = origin + " " + allow;
        }
    }
}
