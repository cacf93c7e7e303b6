/*
 * A test helper that reaches screens the way a user does. It starts DashboardActivity, taps a list
 * position, takes the intent the dashboard started, and builds the target activity from that
 * intent. The ARCHIVES order must match the dashboard's list positions, because open looks up a
 * class by its index. onlyABrowserInstalled changes the shared Robolectric package manager for the
 * rest of the running test.
 */
package com.taltatec.twicelyrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helper: the dashboard as the launcher starts it, and the screens opened from it. */
final class Dashboard {

    /**
     * This is the extra key that IntentUtils.openInternalUri sets, and the archive screens read it
     * to choose their page.
     */
    static final String NAVIGATION_PAGE = "com.taltatec.twicelyrics.NAVIGATION_PAGE";
    static final Class<?>[] ARCHIVES = {Html111430.class, Html112459.class, Html112624.class, Html112625.class};

    static DashboardActivity start() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    static ListView list(Activity dashboard) {
        // The dashboard sets the ListView as its content view, so the list is the content frame's
        // first child.
        return (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the entry at position and returns the intent that the dashboard started. */
    static Intent tap(int position) {
        DashboardActivity dashboard = start();
        ListView list = list(dashboard);
        // A null view is passed and the position doubles as the id; getNextStartedActivity returns
        // null if the tap started nothing.
        list.performItemClick(null, position, position);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The archive screen at position, opened from the dashboard, with a navigation page when one is given. */
    static <T extends AndromoActivity> T open(Class<T> screen, String page) {
        // indexOf compares classes, so only the four archive classes give a valid position.
        int position = java.util.Arrays.asList(ARCHIVES).indexOf(screen);
        Intent intent = tap(position);
        if (page != null) {
            // The extra is added before the screen is built, just as openInternalUri puts it on
            // its intent.
            intent.putExtra(NAVIGATION_PAGE, page);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** From here on a start with no app to take it fails, as on a device; a browser takes http and https links. */
    static void onlyABrowserInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for any intent
        // that no registered activity resolves.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        // The filter takes ACTION_VIEW with the DEFAULT category and http or https data but
        // declares no MIME type. A view intent that carries a type therefore does not match it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);
    }
}
