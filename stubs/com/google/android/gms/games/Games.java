// Stand-in for Google Play Games' Games entry point: the services below keep an in-memory "server"
// for the device's one player; calls are logged under the tag "Games".
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Snapshots Snapshots = new Snapshots();
    public static final Events Events = new Events();

    private Games() {
    }

    public static final class GetServerAuthCodeResult implements Result {
        private final Status status;
        private final String code;

        GetServerAuthCodeResult(Status status, String code) {
            this.status = status;
            this.code = code;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public String getCode() {
            return code;
        }
    }

    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.checkConnected(client);
        Log.i("Games", "signOut");
        // Here sign-out returns nothing and disconnects the client at once; the library's signOut
        // returns a PendingResult<Status>.
        client.disconnect();
    }

    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        String playerId = Players.getCurrentPlayer(client).getPlayerId();
        Log.i("Games", "getGamesServerAuthCode " + serverClientId);
        // The code is built from fixed inputs, so every call gives the same one; the library gets
        // its code from Google's servers.
        String code = "authcode-" + playerId + "-" + Integer.toHexString(serverClientId.hashCode());
        return new PendingResult<>(new GetServerAuthCodeResult(Status.RESULT_SUCCESS, code));
    }
}
