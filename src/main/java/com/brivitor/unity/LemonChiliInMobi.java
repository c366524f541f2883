/*
 * Manages InMobi interstitial ads per placement name for Unity. It reports readiness, start,
 * display, click, dismissal and reward back to the PlatformServices object via UnitySendMessage.
 * Caching always goes through a 21-second delay on the UI thread, after which CacheAd resolves the
 * placement's numeric id from string resources, stores a new interstitial in the map and starts
 * loading it. Playing a ready ad shows it and schedules a replacement, and a missing ad or a
 * failed load schedules a retry. Regular and rewarded calls share the same map and code.
 */
package com.brivitor.unity;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LemonChiliInMobi {
    private static final String TAG = "LCU:InMobi";

    public void Init() {}

    /**
     * Posts to the UI thread first, so the Handler is created on a thread with a Looper, then
     * waits timeDelay milliseconds before calling CacheAd.
     */
    private void CacheAdDelayed(final long timeDelay,final String place){
        Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
  	    {
  	       @Override
            public void run() {
             new Handler().postDelayed(new Runnable() {
                 public void run() {
                    CacheAd(place);
                 }
             }, timeDelay);
           }
  	    });
    }

    /**
     * Holds one interstitial per placement. A new CacheAd replaces the entry before its load
     * completes, so the placement reads as not ready until loading succeeds.
     */
    private Map<String,InMobiInterstitial> ads = new ConcurrentHashMap<String,InMobiInterstitial>();

    // Utility functions
    private boolean IsAdReady(String placement) {
        if (ads.get(placement) != null && ads.get(placement).isReady())
            return true;
        else {
            // Unity is sent the not-ready state as well as getting false back.
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkNotReady", "inmobi");
            return false;
        }
    }

    private boolean PlayAd(String placement) {
        Activity a = UnityPlayer.currentActivity;
        if (ads.get(placement) != null && ads.get(placement).isReady()) {
            // Sent from the calling thread before the queued show runs on the UI thread.
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdStarted", "");
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InMobiInterstitial ad = ads.get(placement);
                    ad.show();
                    // Starts caching the next ad 21 s later; the shown instance stays in the map
                    // until then.
                    CacheAdDelayed(21000, placement);
                }
            });
            return true;

        } else {
            log("Ad not ready!");
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkFailed", "inmobi");
            CacheAdDelayed(21000, placement);                // try to cache again
            return false;
        }
    }

    private static void log(String msg) {
        Log.i(TAG,msg);
    }

    private void CacheAd(String placement) {
        log("Trying to load an ad in placement " + placement);
        Activity a = UnityPlayer.currentActivity;
        // Placement "menu" looks up the string resource inmobi_placement_menu; getIdentifier
        // returns 0 when no such resource exists.
        int resid = a.getResources().getIdentifier("inmobi_placement_"+placement, "string", a.getPackageName());
        if(resid == 0) {
            log("Placement id not found in resources for placemente " + placement);
        } else {
            String placementId = a.getResources().getString(resid);
            // The resource text must parse as a long, or parseLong throws NumberFormatException.
            InMobiInterstitial newad = new InMobiInterstitial(a, Long.parseLong(placementId), new InMobiInterstitial.InterstitialAdListener() {
                public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                }
                public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // Retries after 21 s, with no limit on attempts.
                    CacheAdDelayed(21000, placement);
                }
                public void onAdDisplayed(InMobiInterstitial inMobiInterstitial){
                    UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkDisplayedAd", "inmobi");
                }
                public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                    UnityPlayer.UnitySendMessage("PlatformServices", "SendAdEnded", "");
                }
                public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> params){
                    UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkClicked", "inmobi");
                }
                public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                }
                public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> rewards){
                    log("InMobi onAdRewardActionCompleted");
                    // Rewards are sent to Unity only from this callback, not on dismissal.
                    UnityPlayer.UnitySendMessage("PlatformServices", "SendVideoAdReward", "");
                }
            });
            ads.put(placement,newad);
            newad.load();
        }
    }

    // Regular Ads
    public boolean IsRegularAdReady(String placement) { return IsAdReady(placement); }

    public boolean PlayRegularAd(String placement) {
        log("PlayRegularAd");
        return PlayAd(placement);
    }

    public void CacheRegularAd(String placement) {
        // Even the first cache request waits 21 s before loading starts.
        CacheAdDelayed(21000, placement);
    }

    // Rewarded Ads
    public boolean IsRewardedAdReady(String placement) { return IsAdReady(placement); }

    public boolean PlayRewardedAd(String placement) {
        log("PlayRewardedAd");
        return PlayAd(placement);
    }

    public void CacheRewardedAd(String placement) {
        CacheAdDelayed(21000, placement);
    }

}
