// Stand-in for Google Play Games' Events: keeps each event's count in memory and logs each
// increment under the tag "Games".
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Events {
    private static final Map<String, Long> counts = new HashMap<>();

    Events() {
    }

    public synchronized void increment(GoogleApiClient client, String eventId, int amount) {
        GoogleApiClient.checkConnected(client);
        long total = counts.merge(eventId, (long) amount, Long::sum);
        Log.i("Games", "increment " + eventId + " " + amount + " total " + total);
    }
}
