/*
 * Gives every screen the same start-up. onCreate sets the subclass's layout, logs its type and
 * title, and, when the toolbar is enabled, installs it with Up shown as isParentReachable decides.
 * A tap on Up starts the first parent class name that is an activity of this app, clearing the
 * stack above it, and finishes the current screen. ParentReachableHelper does that parent lookup
 * against the package manager through IntentUtils.
 */
package com.taltatec.twicelyrics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets their layout, their toolbar with Up to the parent screen, and
 * the hook for ads loaded after an interstitial.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract void setContentView();
    protected abstract String getActivityTypeForAnalytics();
    protected abstract String getActivityTitleForAnalytics();
    protected abstract boolean getHandleCustomWindowColor();
    protected abstract boolean isParentReachable();
    public abstract String[] getParentClassNamesArray();
    protected abstract boolean isDetailActivity();
    protected abstract boolean isToolbarEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the toolbar lookup below, and it must contain
        // R.id.toolbar whenever isToolbarEnabled returns true.
        setContentView();
        // There is no analytics service here, so the names go to the log.
        Log.i("AndromoActivity", getActivityTypeForAnalytics() + ": " + getActivityTitleForAnalytics());
        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            String parent = ParentReachableHelper.findParent(this);
            if (parent != null) {
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing parent from the back stack
                // instead of stacking a second copy; finish then drops this screen.
                startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        // Reached for any other item, or when no parent class resolves, so the default handling
        // applies.
        return super.onOptionsItemSelected(item);
    }

    /** Called by AdLoader once an interstitial has finished; the screens load their ad row again. */
    public void onDelayedAdLoad() {
    }

    public static class ParentReachableHelper {

        /** True when a class that the activity names as its parent is an activity of this app. */
        public boolean isReachable(AndromoActivity activity, String style) {
            return findParent(activity) != null;
        }

        static String findParent(AndromoActivity activity) {
            // The array order sets the priority, because the first name that resolves wins; an
            // empty array gives null.
            for (String className : activity.getParentClassNamesArray()) {
                if (IntentUtils.isAppActivity(activity, className)) {
                    return className;
                }
            }
            return null;
        }
    }
}
