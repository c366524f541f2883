/*
 * Bridges Unity calls to the Vungle publisher SDK for plain and incentivized video ads and
 * forwards SDK events back to the PlatformServices object. Readiness is the SDK's single
 * isAdPlayable flag, so both readiness checks give the same answer. Init must be called before
 * this object receives onAdEnd and onAdUnavailable events.
 */
package com.brivitor.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

class LemonChiliVungle implements
        EventListener {
    private static final String TAG = "LCU:Vungle";
    private static void log(String msg) {
        Log.i(TAG,msg);
    }

    /**
     * Reports failure to Unity and returns false when nothing is playable; otherwise it sets the
     * placement and incentive flag and starts playback.
     */
    private boolean showAd(String placement, boolean incentivized) {
        if (!VunglePub.getInstance().isAdPlayable()) {
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkFailed", "vungle");
            return false;
        }
        else {
            AdConfig ac = new AdConfig();
            ac.setIncentivized(incentivized);
            ac.setPlacement(placement);
            // Unity is told the ad started before playAd is called; the end arrives later through
            // onAdEnd.
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdStarted", "");
            VunglePub.getInstance().playAd(ac);
            return true;
        }
    }

    public boolean IsAdReady(String placement) {
        if (!VunglePub.getInstance().isAdPlayable()) {
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkNotReady", "vungle");
            return false;
        }
        else {
            return true;
        }
    }

    public boolean IsIncentivizedAdReady(String placement) {
        if (!VunglePub.getInstance().isAdPlayable()) {
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkNotReady", "vungle");
            return false;
        }
        else {
            return true;
        }
    }

    public boolean PlayAd(String placement) {
        return showAd(placement,false);
    }

    public boolean PlayIncentivizedAd(String placement) {
        return showAd(placement, true);
    }

    public void Init() {
        VunglePub.getInstance().setEventListeners(this);
    }

	/**
	 * This method is called when the video completes.
	 * @param wasSuccessfulView True if user viewed beyond the point that they can earn a reward.
	 * @param wasCallToActionClicked True if the user clicked the call to action button.
	 */
    @Override
    public void onAdEnd(boolean wasSuccessfulView,
                        boolean wasCallToActionClicked) {
        log("ad end, wasSuccessfulView=" + wasSuccessfulView + ", wasCallToActionClicked=" + wasCallToActionClicked);
        // Every ended ad is reported as both ended and displayed; click and reward messages follow
        // only when their flags are true.
        UnityPlayer.UnitySendMessage("PlatformServices", "SendAdEnded", "");
        UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkDisplayedAd", "vungle");
        if(wasCallToActionClicked) {
            UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkClicked", "vungle");
        }
        // A view past the reward point grants the reward for incentivized and plain ads alike.
        if(wasSuccessfulView) {
            UnityPlayer.UnitySendMessage("PlatformServices", "SendVideoAdReward", "");
        }
    }

	@Override
	public void onVideoView(boolean isCompletedView, int totalDurationWatched, int videoDuration) {}

    @Override
    public void onAdStart() {
        log("ad start");
    }

    @Override
    public void onAdUnavailable(String reason) {
        log("ad unavailable");
        // Unavailability is reported to Unity as a network failure, the same message showAd sends.
        UnityPlayer.UnitySendMessage("PlatformServices", "SendAdNetworkFailed", "vungle");
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
    }

}
