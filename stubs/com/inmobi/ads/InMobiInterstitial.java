// Stand-in for the InMobi SDK's interstitial: load() fills at once unless a test turns on "no
// fill"; show() plays a ready ad through its callbacks. Callbacks run on the calling thread.
package com.inmobi.ads;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private static final String TAG = "InMobi";

    public interface InterstitialAdListener {
        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    }

    private static boolean noFill;

    private final long placementId;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdListener listener) {
        Log.i(TAG, "new interstitial placement " + placementId);
        this.placementId = placementId;
        this.listener = listener;
    }

    // test hook: when on, every load() fails with "no fill"
    public static void setNoFill(boolean noFill) {
        InMobiInterstitial.noFill = noFill;
    }

    public void load() {
        Log.i(TAG, "load placement " + placementId + (noFill ? " (no fill)" : ""));
        if (noFill) {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
        } else {
            ready = true;
            listener.onAdLoadSucceeded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        Log.i(TAG, "show placement " + placementId + (ready ? "" : " (not ready)"));
        if (!ready) {
            return;
        }
        ready = false;
        listener.onAdDisplayed(this);
        listener.onAdRewardActionCompleted(this, new HashMap<>());
        listener.onAdDismissed(this);
    }
}
