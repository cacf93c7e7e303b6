/*
 * Tests the rate-this-app and more-apps dashboard entries against each target store. They should
 * give market links when a store app exists, web links when only a browser does, and Amazon
 * package links with a toast where Amazon has no matching link. The alternate store should give
 * nothing. Also covered are IntentUtils' package-id extraction and its two-link fallback.
 * IntentUtils.targetStore is static and several tests change it, so the @After method puts it back
 * after every test.
 */
package com.taltatec.twicelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

    /**
     * Dashboard positions of the two store entries, passed to Dashboard.tap.
     */
    private static final int RATE_THIS_APP = 4;
    private static final int MORE_APPS = 5;

    /**
     * Without this reset, an Amazon or alternate-store choice would carry over into whichever test
     * runs next.
     */
    @After
    public void backToGooglePlay() {
        IntentUtils.targetStore = IntentUtils.GOOGLE_PLAY;
    }

    @Test
    public void storeEntriesOpenTheirMarketLinks() {
        assertEquals("market://details?id=com.taltatec.twicelyrics", Dashboard.tap(RATE_THIS_APP).getDataString());
        Intent moreApps = Dashboard.tap(MORE_APPS);
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("market://developer?id=Taltatec", moreApps.getDataString());
    }

    @Test
    public void withoutAStoreAppTheWebLinkOpens() throws Exception {
        Dashboard.onlyABrowserInstalled();
        // The web fallback for both entries uses http, not https.
        assertEquals("http://play.google.com/store/apps/details?id=com.taltatec.twicelyrics", Dashboard.tap(RATE_THIS_APP).getDataString());
        assertEquals("http://play.google.com/store/apps/developer?id=Taltatec", Dashboard.tap(MORE_APPS).getDataString());
        // Which scheme the fallback gets depends on the sublink: "dev?id=42" gives https, while
        // "search?q=lyrics" gives http.
        assertEquals("https://play.google.com/store/apps/dev?id=42", openedWebLink("dev?id=42"));
        assertEquals("http://play.google.com/store/search?q=lyrics", openedWebLink("search?q=lyrics"));
    }

    /** Runs the store link with another sublink and returns the link that opened. */
    private static String openedWebLink(String sublink) {
        Context app = RuntimeEnvironment.getApplication();
        Resources appResources = app.getResources();
        // Answers the sublink string id with the given value and every other id as the app does.
        Resources resources = new Resources(app.getAssets(), appResources.getDisplayMetrics(), appResources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market285631_sublink ? sublink : super.getString(id);
            }
        };
        // getApplicationContext returns the wrapper itself, so runIntent sees the replaced
        // resources by either route, while starting activities still goes through the application,
        // whose shadow is read below.
        new Market285631().runIntent(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void amazonOpensThePackageOrSaysItCannot() throws Exception {
        IntentUtils.targetStore = IntentUtils.AMAZON;
        assertEquals("amzn://apps/com.taltatec.twicelyrics", Dashboard.tap(RATE_THIS_APP).getDataString());
        assertNull(Dashboard.tap(MORE_APPS));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        Dashboard.onlyABrowserInstalled();
        // With only a browser, the Amazon rate link falls back to the Amazon web page for the
        // package.
        assertEquals("http://www.amazon.com/gp/mas/dl/com.taltatec.twicelyrics", Dashboard.tap(RATE_THIS_APP).getDataString());
    }

    @Test
    public void alternateStoreWithoutPrefixOpensNothing() {
        IntentUtils.targetStore = IntentUtils.ALTERNATE_STORE;
        // With the alternate store chosen, no activity starts and getAlternateStoreUrl returns
        // null, even for a details link.
        assertNull(Dashboard.tap(RATE_THIS_APP));
        assertNull(IntentUtils.getAlternateStoreUrl(RuntimeEnvironment.getApplication(), "details?id=a.b"));
    }

    @Test
    public void packageIdComesOnlyFromADetailsLink() {
        // The id comes only from a details link and stops at "&"; a missing id or another path
        // gives "" rather than null.
        assertEquals("a.b", IntentUtils.extractPackageId("details?id=a.b&hl=en"));
        assertEquals("", IntentUtils.extractPackageId("details?hl=en"));
        assertEquals("", IntentUtils.extractPackageId("developer?id=a.b"));
    }

    @Test
    public void whenNoAppTakesEitherLinkAToastSaysSo() throws Exception {
        Dashboard.onlyABrowserInstalled();
        Context app = RuntimeEnvironment.getApplication();
        // The first link is tried, then the second; when neither resolves nothing starts and the
        // generic toast appears.
        IntentUtils.openWithFallback(app, "amzn://apps/a.b", "ftp://example.org/a.b");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }
}
