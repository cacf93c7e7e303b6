/*
 * Tests InterstitialHelperBase through a scripted subclass whose tryShow result and
 * AdDisplayTiming each test fixes, recording the order in which the ad and the caller's action
 * happen. The first test covers each timing, including repeated or failed close callbacks. The
 * second checks that a finished interstitial makes the resumed screen run one delayed ad load, and
 * that a destroyed screen is no longer reached. The third drives AudioServiceReceiver directly
 * against the static pendingAudioItem and awaitingAudioItem fields, which the test sets itself
 * before sending status broadcasts.
 */
package com.taltatec.twicelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    /** An interstitial whose timing and show result the test sets; it records what happens. */
    static final class ScriptedInterstitial extends InterstitialHelperBase {
        final AdDisplayTiming timing;
        final boolean shows;
        /**
         * Gets "ad" on every tryShow and "action" whenever the callback runs, so its order is the
         * order of those two events.
         */
        final List<String> events = new ArrayList<>();

        ScriptedInterstitial(AdDisplayTiming timing, boolean shows) {
            this.timing = timing;
            this.shows = shows;
        }

        /**
         * Returns the live list rather than a copy, so a reference kept from here also sees
         * actions that later close or fail callbacks add.
         */
        List<String> show() {
            showWithCallback(new Runnable() {
                @Override
                public void run() {
                    events.add("action");
                }
            });
            return events;
        }

        /**
         * Loaded, never already showing and always showable, so every show reaches tryShow; load
         * does nothing, so no loading takes part in these tests.
         */
        @Override protected boolean isLoaded() { return true; }
        @Override protected AdDisplayTiming getShowTiming() { return timing; }
        @Override protected boolean isShowing() { return false; }
        @Override protected boolean tryShow() { events.add("ad"); return shows; }
        @Override protected boolean canShowFor(Activity activity) { return true; }
        @Override protected void load() { }
    }

    @Test
    public void actionRunsOnceAtTheTimingTheHelperGives() {
        ScriptedInterstitial before = new ScriptedInterstitial(AdDisplayTiming.RUN_BEFORE_SHOWING, true);
        assertEquals(List.of("action", "ad"), before.show());
        // A later close must not run the action a second time once it has run before the ad.
        before.onAdClosed();
        assertEquals(List.of("action", "ad"), before.events);

        assertEquals(List.of("ad", "action"), new ScriptedInterstitial(AdDisplayTiming.RUN_AFTER_SHOWING, true).show());

        ScriptedInterstitial onClosed = new ScriptedInterstitial(AdDisplayTiming.RUN_ON_CLOSED, true);
        // With RUN_ON_CLOSED nothing runs at show time, and a failure callback does not count as a
        // close.
        assertEquals(List.of("ad"), onClosed.show());
        onClosed.onAdFailed();
        assertEquals(List.of("ad"), onClosed.events);
        // Two closes in a row still add only one "action", so the callback runs at most once.
        onClosed.onAdClosed();
        onClosed.onAdClosed();
        assertEquals(List.of("ad", "action"), onClosed.events);

        ScriptedInterstitial onFailed = new ScriptedInterstitial(AdDisplayTiming.RUN_ON_CLOSED_OR_FAILED, true);
        onFailed.show();
        onFailed.onAdFailed();
        assertEquals(List.of("ad", "action"), onFailed.events);

        // When tryShow returns false the action runs straight after the attempt, even with
        // RUN_ON_CLOSED, giving ["ad", "action"].
        assertEquals(List.of("ad", "action"), new ScriptedInterstitial(AdDisplayTiming.RUN_ON_CLOSED, false).show());
    }

    /** A screen that counts its delayed ad loads. */
    public static class CountingScreen extends Html112624 {
        int delayedAdLoads;

        @Override
        public void onDelayedAdLoad() {
            delayedAdLoads++;
            super.onDelayedAdLoad();
        }
    }

    @Test
    public void finishedInterstitialLetsTheShownScreenLoadItsAdsAgain() {
        // setup takes the screen through create, start and resume; closing an interstitial on a
        // separate helper must then reach this screen exactly once.
        ActivityController<CountingScreen> controller = Robolectric.buildActivity(CountingScreen.class, Dashboard.tap(2)).setup();
        new ScriptedInterstitial(AdDisplayTiming.RUN_ON_CLOSED, true).onAdClosed();
        assertEquals(1, controller.get().delayedAdLoads);

        // Once the screen has been paused, stopped and destroyed, AdLoader.onInterstitialFinished
        // must leave it alone, so the count stays at 1.
        controller.pause().stop().destroy();
        AdLoader.onInterstitialFinished();
        assertEquals(1, controller.get().delayedAdLoads);
    }

    @Test
    public void pausedStatusCapturesTheAwaitedItemOnce() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        AudioItem earlier = new AudioItem();
        InterstitialHelperBase.pendingAudioItem = earlier;
        InterstitialHelperBase.awaitingAudioItem = true;

        // Preparing, Playing and Stopped leave both the flag and the stored item untouched.
        for (String other : new String[] {"Preparing", "Playing", "Stopped"}) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), status(other));
        }
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
        assertSame(earlier, InterstitialHelperBase.pendingAudioItem);

        // The first Paused clears the flag and replaces the item with a new object.
        receiver.onReceive(RuntimeEnvironment.getApplication(), status("Paused"));
        assertFalse(InterstitialHelperBase.awaitingAudioItem);
        assertNotSame(earlier, InterstitialHelperBase.pendingAudioItem);

        // With the flag already cleared, a further Paused keeps the restored item, so the capture
        // happens once for each time the flag is set.
        InterstitialHelperBase.pendingAudioItem = earlier;
        receiver.onReceive(RuntimeEnvironment.getApplication(), status("Paused"));
        assertSame(earlier, InterstitialHelperBase.pendingAudioItem);
    }

    /** A status broadcast; its action and extra names are the hidden ones, kept as given. */
    private static Intent status(String state) {
        return new Intent("").putExtra("", state);
    }
}
