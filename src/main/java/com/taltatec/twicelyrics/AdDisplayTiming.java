/*
 * Names the four moments at which an interstitial may run its caller's action.
 */
package com.taltatec.twicelyrics;

/** When an interstitial runs its caller's action; see InterstitialHelperBase.showWithCallback. */
public enum AdDisplayTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
