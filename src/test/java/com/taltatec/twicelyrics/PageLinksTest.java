package com.taltatec.twicelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh screen, WebView and
     * client with no remembered link.
     */
    private final Html112459 screen = Dashboard.open(Html112459.class, null);
    private final WebView webView = ArchiveScreenTest.webView(screen);
    private final WebViewClient client = ArchiveScreenTest.client(screen);

    private Intent tapLink(String url) {
        // The URL doubles as the failure message, so a link the client did not consume is named in
        // the report.
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void linksGoToTheAppsThatTakeThem() {
        // The "//" after tel: is dropped, so the dial data's scheme-specific part is just "555
        // 123".
        Intent dial = tapLink("tel://555 123");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("555 123", dial.getData().getSchemeSpecificPart());

        // The body query is taken out and decoded into the sms_body extra ("Hello%20there" becomes
        // "Hello there"), and the data keeps only "sms:555".
        Intent sms = tapLink("sms:555?body=Hello%20there");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));
        Intent smsto = tapLink("smsto://555");
        assertEquals("smsto:555", smsto.getDataString());
        assertFalse(smsto.hasExtra("sms_body"));

        // These schemes are handed over unchanged in an ACTION_VIEW intent.
        for (String url : new String[] {"mailto:a@example.org", "geo:0,0?q=Seoul", "market://details?id=x.y", "vnd.youtube:abc"}) {
            Intent view = tapLink(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void withNoAppTheToastSaysSo() throws Exception {
        // With only a browser installed none of these schemes resolves, so each tap is still
        // consumed but starts nothing; SMS and video share the generic message.
        Dashboard.onlyABrowserInstalled();
        String[][] cases = {
                {"tel:555", screen.getString(R.string.dialer_not_available)},
                {"sms:555", screen.getString(R.string.no_app_found_to_open_url)},
                {"mailto:a@example.org", screen.getString(R.string.no_email_clients_configured)},
                {"geo:0,0", screen.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x.y", screen.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc", screen.getString(R.string.no_app_found_to_open_url)},
        };
        for (String[] c : cases) {
            assertNull(tapLink(c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void pagesLoadInTheWebViewAndEmptyUrlsAreSwallowed() {
        // false means the WebView loads the page itself; null and empty URLs return true and start
        // no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Html112459/page2.html"));
        assertTrue(client.shouldOverrideUrlLoading(webView, (String) null));
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void inAppLinksOpenAScreenAtItsPage() {
        // The host names the screen class, and the path, with its leading slash, is passed as
        // NAVIGATION_PAGE; a link with no path adds no extra.
        Intent other = tapLink("andromo://Html112624/page2.html");
        assertEquals(Html112624.class.getName(), other.getComponent().getClassName());
        assertEquals("/page2.html", other.getStringExtra(Dashboard.NAVIGATION_PAGE));
        assertFalse(tapLink("andromo://Html112625").hasExtra(Dashboard.NAVIGATION_PAGE));

        // An unknown screen starts nothing, and the toast shows the URL percent-decoded, with
        // "a%20b" becoming "a b".
        assertNull(tapLink("andromo://Nothing/a%20b"));
        assertEquals("Failed to open andromo://Nothing/a b", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBlankReplaysTheLastLink() {
        // After an andromo link, about:blank starts that same screen again.
        tapLink("andromo://Html112624/page2.html");
        Intent again = tapLink("about:blank");
        assertEquals(Html112624.class.getName(), again.getComponent().getClassName());

        String page = "file:///android_asset/Html112459/page2.html";
        // A page the WebView handles also becomes the last link, so about:blank then loads it in
        // the WebView instead of starting an activity.
        client.shouldOverrideUrlLoading(webView, page);
        assertNull(tapLink("about:blank"));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    /** The external-links branch, which the screens keep switched off. */
    @Test
    public void externalLinkRules() throws Exception {
        // file, about, data and javascript URLs count as in-WebView; https does not. toExternalUri
        // lowercases only the scheme.
        for (String local : new String[] {"file:///a.html", "about:blank", "data:text/html,x", "javascript:void(0)"}) {
            assertTrue(local, UrlUtils.shouldLoadInWebView(Uri.parse(local)));
        }
        assertFalse(UrlUtils.shouldLoadInWebView(Uri.parse("https://example.org/")));
        assertEquals("http://Example.org/A", UriBuilder.toExternalUri(Uri.parse("HTTP://Example.org/A")).toString());

        Context app = RuntimeEnvironment.getApplication();
        IntentUtils.openUrl(app, "https://example.org/");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://example.org/", opened.getDataString());
        // The new-task flag is what lets openUrl start an activity from the application context
        // rather than from an activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Dashboard.onlyABrowserInstalled();
        // Unlike the link routing above, openUrl lets ActivityNotFoundException reach the caller
        // instead of showing a toast.
        try {
            IntentUtils.openUrl(screen, "ftp://example.org/");
            fail("no app takes ftp links");
        } catch (ActivityNotFoundException expected) {
        }
    }

    @Test
    public void displayUrlIsDecodedAndShortened() {
        assertEquals("https://example.org/a b", UrlUtils.getDisplayUrl(Uri.parse("https://example.org/a%20b")));
        // 20 characters of prefix plus 40 gives 60, which passes unchanged; at 61 the result is
        // cut to MAX_DISPLAY_LENGTH with an ellipsis as its last character, so these assertions
        // hold only if the limit is 60.
        String shortUrl = "https://example.org/" + "a".repeat(40);
        assertEquals(shortUrl, UrlUtils.shortenUrl(shortUrl));
        String shortened = UrlUtils.shortenUrl(shortUrl + "b");
        assertEquals(UrlUtils.MAX_DISPLAY_LENGTH, shortened.length());
        assertEquals(shortUrl.substring(0, UrlUtils.MAX_DISPLAY_LENGTH - 1) + "\u2026", shortened);
    }
}
