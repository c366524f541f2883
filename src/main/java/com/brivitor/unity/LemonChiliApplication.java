package com.brivitor.unity;

import android.app.Application;

import com.brivitor.towerpowers.resources.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The running application: it starts Flurry and hands out the analytics trackers that the bridge
 * classes use.
 */
public class LemonChiliApplication extends Application {
    public static LemonChiliApplication current;

    private Tracker googleTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
        // Flurry records nothing until it is started.
        new FlurryAgent.Builder().build(this, getString(R.string.flurry_api_key));
    }

    public FirebaseAnalytics getFirebaseTracker() {
        return FirebaseAnalytics.getInstance(this);
    }

    /**
     * One tracker for the whole app, so values set on it stay for later hits.
     */
    public synchronized Tracker getGoogleTracker() {
        if (googleTracker == null) {
            googleTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return googleTracker;
    }
}
