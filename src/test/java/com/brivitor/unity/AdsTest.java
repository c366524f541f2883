/*
 * Robolectric tests for the InMobi and Vungle bridges. They check what each bridge reports as
 * ready, what its play calls return and, in order, the messages it sends to Unity. Time passes
 * only when advance idles the main looper, so delayed loads run on demand. Each assertion on
 * UnityHost.received() expects only the messages sent since the previous read.
 */
package com.brivitor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.inmobi.ads.InMobiInterstitial;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A successful InMobi play sends these four messages, the reward included, for regular and
     * rewarded plays alike.
     */
    private static final List<String> SHOWN = List.of("SendAdStarted()", "SendAdNetworkDisplayedAd(inmobi)",
            "SendVideoAdReward()", "SendAdEnded()");
    private static final String NOT_READY = "SendAdNetworkNotReady(inmobi)";

    /**
     * Runs after every test so that a no-fill or unplayable setting does not carry into the next
     * test.
     */
    @After
    public void resetStandIns() {
        InMobiInterstitial.setNoFill(false);
        VunglePub.setAdPlayable(true);
    }

    @Test
    public void inMobiAdLoadsAfter21sPlaysAndReloads() {
        UnityHost.start();
        LemonChiliInMobi inMobi = new LemonChiliInMobi();
        inMobi.CacheRegularAd("main");
        advance(20);
        assertFalse(inMobi.IsRegularAdReady("main"));
        assertEquals(List.of(NOT_READY), UnityHost.received());
        advance(1);
        assertTrue(inMobi.IsRegularAdReady("main"));
        assertTrue(inMobi.PlayRegularAd("main"));
        assertEquals(SHOWN, UnityHost.received());
        assertFalse(inMobi.IsRewardedAdReady("main"));
        assertEquals(List.of(NOT_READY), UnityHost.received());
        advance(21);
        assertTrue(inMobi.IsRewardedAdReady("main"));
        assertTrue(inMobi.PlayRewardedAd("main"));
        assertEquals(SHOWN, UnityHost.received());
        advance(21);
        assertTrue(inMobi.IsRegularAdReady("main"));
    }

    @Test
    public void inMobiMissesAndFailedLoadsRetryAndUnknownPlacementIsOnlyLogged() {
        UnityHost.start();
        LemonChiliInMobi inMobi = new LemonChiliInMobi();
        assertFalse(inMobi.PlayRegularAd("main"));
        assertEquals(List.of("SendAdNetworkFailed(inmobi)"), UnityHost.received());
        advance(21);
        assertTrue(inMobi.IsRegularAdReady("main"));

        InMobiInterstitial.setNoFill(true);
        inMobi.CacheRewardedAd("main");
        advance(21);
        assertFalse(inMobi.IsRewardedAdReady("main"));
        InMobiInterstitial.setNoFill(false);
        advance(21);
        assertTrue(inMobi.IsRewardedAdReady("main"));

        UnityHost.received();
        inMobi.CacheRegularAd("nowhere");
        advance(21);
        assertEquals(List.of(), UnityHost.received());
        assertTrue(UnityHost.logs("LCU:InMobi").contains("Placement id not found in resources for placemente nowhere"));
    }

    @Test
    public void vunglePlaysAdsAndRewardsTheView() {
        UnityHost.start();
        LemonChiliVungle vungle = new LemonChiliVungle();
        vungle.Init();
        assertTrue(vungle.IsAdReady("main"));
        assertTrue(vungle.IsIncentivizedAdReady("main"));
        List<String> played = List.of("SendAdStarted()", "SendAdEnded()", "SendAdNetworkDisplayedAd(vungle)",
                "SendVideoAdReward()");
        assertTrue(vungle.PlayAd("main"));
        assertEquals(played, UnityHost.received());
        assertTrue(vungle.PlayIncentivizedAd("bonus"));
        assertEquals(played, UnityHost.received());
        assertEquals(List.of("playAd placement main incentivized false", "playAd placement bonus incentivized true"),
                UnityHost.logs("Vungle").stream().filter(msg -> msg.startsWith("playAd"))
                        .collect(Collectors.toList()));
    }

    @Test
    public void vungleWithoutAdFailsAndRewardsOnlySuccessfulViews() {
        UnityHost.start();
        LemonChiliVungle vungle = new LemonChiliVungle();
        vungle.Init();
        VunglePub.setAdPlayable(false);
        assertFalse(vungle.IsAdReady("main"));
        assertFalse(vungle.IsIncentivizedAdReady("main"));
        assertFalse(vungle.PlayAd("main"));
        // the SDK itself finds no ad when asked to play
        VunglePub.getInstance().playAd(new AdConfig());
        // A view reported as unsuccessful and clicked ends the ad and reports the display and the
        // click, but sends no reward.
        vungle.onAdEnd(false, true);
        assertEquals(List.of("SendAdNetworkNotReady(vungle)", "SendAdNetworkNotReady(vungle)", "SendAdNetworkFailed(vungle)",
                "SendAdNetworkFailed(vungle)", "SendAdEnded()", "SendAdNetworkDisplayedAd(vungle)",
                "SendAdNetworkClicked(vungle)"), UnityHost.received());
    }

    /**
     * Runs every task due within the given number of seconds at once, without waiting in real
     * time.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
