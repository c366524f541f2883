/*
 * Forwards events and user properties to Firebase Analytics through the tracker held by the shared
 * application object. SendEvent turns each key@value string into a Bundle entry and logs the
 * assembled list before sending.
 */
package com.brivitor.unity;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class LemonChiliFirebase {
    private static final String TAG = "LCU:Firebase";
	private static void log(String msg) {
		Log.i(TAG,msg);
	}

    public void SendEvent(String eventId, String[] parameters) {
        FirebaseAnalytics t = LemonChiliApplication.current.getFirebaseTracker();
        String paramsLog = "";
        Bundle bundle = new Bundle();
        // a parameter is key@value, where value is optional
        for(String s:parameters) {
            paramsLog += s+";";
            String[] split = s.split("@");
            // For "score@12" the bundle gets score="12"; for "tutorial" or "tutorial@" the split
            // has one element, so the value is the empty string; text after a second @ is dropped.
            bundle.putString(split[0], split.length == 1 ? "" : split[1]);
        }
        log("Sending Event " + eventId +":{" + paramsLog + "}");
        t.logEvent(eventId, bundle);
    }
    public void SetCustomDimension(String customDimensionName, String customDimensionValue) {
        log("Sending CustomDimension " + customDimensionName + ":" + customDimensionValue);
        FirebaseAnalytics t = LemonChiliApplication.current.getFirebaseTracker();
        t.setUserProperty(customDimensionName, customDimensionValue);
    }

}
