/*
 * Records which screen last asked for ads, so the load can be resumed once an interstitial closes.
 * loadAd places nothing and only stores the screen; onInterstitialFinished later calls back into
 * it.
 */
package com.taltatec.twicelyrics;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Loads a screen's ads. Ads are a service not rebuilt here: there is no ad network, so no ad is
 * placed and the ad row stays empty. The last screen that asked is remembered for its delayed ad
 * load after an interstitial.
 */
public class AdLoader {

    /**
     * Held weakly so a closed screen can still be collected; it starts empty, so
     * onInterstitialFinished does nothing before the first loadAd.
     */
    private static WeakReference<Activity> lastScreen = new WeakReference<>(null);

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPosition position) {
        lastScreen = new WeakReference<>(activity);
    }

    /** Lets the last screen that asked for an ad, while it is still shown, load its delayed ads. */
    public static void onInterstitialFinished() {
        Activity screen = lastScreen.get();
        if (screen instanceof AndromoActivity && !screen.isFinishing() && !screen.isDestroyed()) {
            ((AndromoActivity) screen).onDelayedAdLoad();
        }
    }
}
