/*
 * Provides the shared logic for interstitial ads, running a caller's action at the point chosen by
 * getShowTiming: before the ad is shown, after it is shown, when it closes, or when it closes or
 * fails. showWithCallback stores the action, and runPendingAction runs it at most once and then
 * clears it, so later triggers do nothing. Each path reports AdLoader.onInterstitialFinished.
 * Static fields hold audio state shared by all helpers.
 */
package com.taltatec.twicelyrics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

@SuppressWarnings("unused")
public abstract class InterstitialHelperBase{

    private Runnable pendingAction;

    boolean enabled = true;

    /**
     * Static, so every helper instance and the receiver share one copy.
     */
    static AudioServiceReceiver audioReceiver;
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    static AudioItem pendingAudioItem;
    static Context appContext;
    static boolean awaitingAudioItem;


    protected abstract boolean isLoaded();
    protected abstract AdDisplayTiming getShowTiming();
    protected abstract boolean isShowing();
    protected abstract boolean tryShow();
    protected abstract boolean canShowFor(Activity activity);
    protected abstract void load();


    protected void onActivityPaused(Activity activity){}
    protected void onActivityCreated(Activity activity){}
    protected void onLoaded(){}

    public String getPlacementKey(){ return "developer_forgot_about_this_one"; }


    /**
     * With RUN_BEFORE_SHOWING, the action runs before tryShow. It runs afterward when tryShow
     * returns false or the timing is RUN_AFTER_SHOWING. For example, with RUN_ON_CLOSED a
     * successful show leaves the action pending for onAdClosed, while a failed show runs it at
     * once.
     */
    public final boolean showWithCallback(Runnable callback){
        pendingAction = callback;
        if (getShowTiming() == AdDisplayTiming.RUN_BEFORE_SHOWING){
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        boolean didShow = tryShow();

        if (!didShow || getShowTiming() == AdDisplayTiming.RUN_AFTER_SHOWING){
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        return didShow;
    }

    private void runPendingAction(){
        if (pendingAction != null){
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected final void onAdClosed(){
        if (getShowTiming() == AdDisplayTiming.RUN_ON_CLOSED
                || getShowTiming() == AdDisplayTiming.RUN_ON_CLOSED_OR_FAILED){
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    protected final void onAdFailed(){
        // Only RUN_ON_CLOSED_OR_FAILED runs the action on failure. With any other timing, the
        // action stays pending.
        if (getShowTiming() == AdDisplayTiming.RUN_ON_CLOSED_OR_FAILED){
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }


    /**
     * On a Paused state while awaitingAudioItem is set, it stores the intent's parcelable item in
     * pendingAudioItem and clears the flag. Other states are ignored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && "".equals(intent.getAction())){
                String statusString = intent.getStringExtra("");
                switch (AudioPlayer.PlaybackState.valueOf(statusString)){
                    case Paused:
                        if (awaitingAudioItem){
                            pendingAudioItem = intent.getParcelableExtra("");
                            awaitingAudioItem = false;
                        }
                        break;
                    case Preparing:
                        break;
                    case Playing:
                        break;
                    case Stopped:
                        break;
                }
            }
        }
    }

}
