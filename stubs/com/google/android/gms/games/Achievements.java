// Stand-in for Google Play Games' Achievements: keeps the unlocked achievements and achievement
// steps in memory and logs each call under the tag "Games".
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    Achievements() {
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        GoogleApiClient.checkConnected(client);
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    public synchronized void unlock(GoogleApiClient client, String id) {
        GoogleApiClient.checkConnected(client);
        Log.i("Games", "unlock " + id);
        unlocked.add(id);
    }

    // Steps never go down: a smaller count than the one kept is ignored.
    public synchronized void setSteps(GoogleApiClient client, String id, int numSteps) {
        GoogleApiClient.checkConnected(client);
        Log.i("Games", "setSteps " + id + " " + numSteps);
        steps.merge(id, numSteps, Math::max);
    }
}
