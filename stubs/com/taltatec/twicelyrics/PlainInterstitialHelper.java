/*
 * Stand-in: ads are a service not rebuilt here. This interstitial never has an ad to show, so
 * showWithCallback runs the caller's action at once.
 */
package com.taltatec.twicelyrics;

import android.app.Activity;

public class PlainInterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected AdDisplayTiming getShowTiming() {
        return AdDisplayTiming.RUN_AFTER_SHOWING;
    }

    @Override
    protected boolean isShowing() {
        return false;
    }

    @Override
    protected boolean tryShow() {
        return false;
    }

    @Override
    protected boolean canShowFor(Activity activity) {
        return false;
    }

    @Override
    protected void load() {
    }
}
