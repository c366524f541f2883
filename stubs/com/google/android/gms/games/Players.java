// Stand-in for Google Play Games' Players: the device has one signed-in player with a fixed id and
// name.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    private static final Player CURRENT_PLAYER = new Player("g10000000000000000001", "Player One");

    Players() {
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        GoogleApiClient.checkConnected(client);
        return CURRENT_PLAYER;
    }
}
