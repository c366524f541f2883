// Stand-in for the Vungle SDK's VunglePub: an ad is playable unless a test says none is; playAd
// plays a fully watched, unclicked video through the listeners, on the calling thread.
package com.vungle.publisher;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final String TAG = "Vungle";
    private static final int VIDEO_MILLIS = 15000;
    private static final VunglePub instance = new VunglePub();
    private static boolean adPlayable = true;

    private List<EventListener> listeners = List.of();

    public static VunglePub getInstance() {
        return instance;
    }

    // test hook: whether an ad is available to play
    public static void setAdPlayable(boolean playable) {
        adPlayable = playable;
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    public void setEventListeners(EventListener... eventListeners) {
        Log.i(TAG, "setEventListeners " + eventListeners.length);
        listeners = Arrays.asList(eventListeners);
    }

    public void playAd(AdConfig config) {
        Log.i(TAG, "playAd placement " + config.placement + " incentivized " + config.incentivized
                + (adPlayable ? "" : " (unavailable)"));
        for (EventListener listener : listeners) {
            if (!adPlayable) {
                listener.onAdUnavailable("No ad available");
                continue;
            }
            listener.onAdStart();
            listener.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
            listener.onAdEnd(true, false);
        }
    }
}
