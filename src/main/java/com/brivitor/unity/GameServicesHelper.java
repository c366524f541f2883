/*
 * Wraps a GoogleApiClient for Play Games and Drive so the Unity side can sign in, read player
 * info, post scores and achievements, and save, load or delete one snapshot named "autosave". init
 * must run first, since it reads the stored auto sign-in flag and builds the client every other
 * method uses. Connection callbacks drive sign-in: a failure may launch a resolution activity
 * whose outcome returns through onActivityResult, and account changes reach Unity as
 * "SendGameServicesAccountUpdate" on the "PlatformServices" object. Snapshot work runs in
 * AsyncTask background threads that block on each call, score loads use a callback, and results go
 * to Unity as JSON strings.
 */
package com.brivitor.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONStringer;

class GameServicesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    // Request code to use when launching the resolution activity
    private static final int RC_SIGN_IN = 9001;
    // Request code to use for achievement window
    private static final int RC_SHOW_ACHIEVEMENTS = 9002;
    // Request code to use for leaderboards window
    private static final int RC_SHOW_LEADERBOARDS = 9003;
    // Client used to interact with Google APIs
    private GoogleApiClient googleApiClient;
    // Are we currently resolving a connection failure?
    private boolean resolvingConnectionFailure = false;
    // Has the user clicked the sign-in button?
    private boolean signInClicked = false;
    // Automatically start the sign-in flow when the Activity starts
    private boolean autoStartSignInFlow = true;
    // Main Unity activity
    private Activity mainActivity;
    /**
     * Name of the private SharedPreferences file that holds the "autoSignIn" flag.
     */
    private static final String STORAGE_NAME = "com.brivitor.unity.GAMESERVICES";
    private static final String TAG = "LCU:GameServicesHelper";

    /**
     * Signed in means the client exists and is connected, so any call made before init or after a
     * disconnect sees false.
     */
    public boolean isSignedIn() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The stored auto sign-in choice is read before the client is built; the client is only built
     * here, not connected, and its popups are anchored to the activity's content view.
     */
    public void init(Activity activity) {
        log("GoogleApiClient build");
        mainActivity = activity;
        loadAutoSignIn();
        googleApiClient = new GoogleApiClient.Builder(mainActivity) //
                .addConnectionCallbacks(this) //
                .addOnConnectionFailedListener(this) //
                .addApi(Games.API) //
                .addScope(Games.SCOPE_GAMES) //
                .addApi(Drive.API) //
                .addScope(Drive.SCOPE_APPFOLDER) //
                .setViewForPopups(mainActivity.findViewById(android.R.id.content)) //
                .build();
    }

    /**
     * Does nothing once auto sign-in is off; connect(false) leaves signInClicked alone, so a
     * failure then starts a resolution only because autoStartSignInFlow is still true.
     */
    public void autoSignIn() {
        if (autoStartSignInFlow) {
            connect(false);
        }
    }

    /**
     * Receives the results of the activities started by this class, told apart by request code;
     * other codes are ignored.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            // Both flags are cleared whatever the outcome, so a later failure can start a new
            // resolution.
            signInClicked = false;
            resolvingConnectionFailure = false;
            if (responseCode == Activity.RESULT_OK) {
                // The user resolved the problem, so a new connect should now end in onConnected.
                googleApiClient.connect();
            } else if (responseCode == Activity.RESULT_CANCELED) {
                // Cancelling stores auto sign-in as off; the field autoStartSignInFlow is not
                // changed here and is re-read only by the next init.
                disableAutoSignIn();
            } else {
                BaseGameUtils.showActivityResultError(mainActivity, requestCode, responseCode, com.brivitor.towerpowers.resources.R.string.sign_in_failed);
            }
        } else if (requestCode == RC_SHOW_ACHIEVEMENTS || requestCode == RC_SHOW_LEADERBOARDS) {
            // This result from the achievements or leaderboards screen is handled as losing the
            // session: auto sign-in is stored as off, the client disconnects and Unity is told the
            // account changed.
            if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                disableAutoSignIn();
                googleApiClient.disconnect();
                UnityPlayer.UnitySendMessage("PlatformServices", "SendGameServicesAccountUpdate", "");
            }
        }
    }

    /**
     * An interactive call sets signInClicked so that onConnectionFailed starts the resolution flow
     * even when auto sign-in is off.
     */
    public void connect(boolean isInteractive) {
        if (isInteractive) {
            signInClicked = true;
        }
        googleApiClient.connect();
    }

    /**
     * Signs out of Games before disconnecting, and only when connected; Unity is notified either
     * way, so the game refreshes its account view even when nothing changed.
     */
    public void disconnect(boolean isInteractive) {
        log("disconnect isInteractive=" + isInteractive);
        signInClicked = false;
        if (isInteractive) {
            disableAutoSignIn();
        }
        if (isSignedIn()) {
            Games.signOut(googleApiClient);
            googleApiClient.disconnect();
        }
        UnityPlayer.UnitySendMessage("PlatformServices", "SendGameServicesAccountUpdate", "");
    }

    /**
     * A successful connection stores auto sign-in as on, so the next init tries to connect by
     * itself.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        log("GoogleApiClient onConnected!!");
        enableAutoSignIn();
        UnityPlayer.UnitySendMessage("PlatformServices", "SendGameServicesAccountUpdate", "");
    }

    /**
     * Checks run in order: a user cancel stores auto sign-in as off, a failure while a resolution
     * is running is ignored, and otherwise a resolution starts if the user asked or auto sign-in
     * is allowed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log("GoogleApiClient connection failed " + connectionResult.getErrorCode());
        if (connectionResult.getErrorCode() == ConnectionResult.CANCELED) {
            disableAutoSignIn();
        } else if (resolvingConnectionFailure) {
            // already resolving
        }
        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        else if (signInClicked || autoStartSignInFlow) {
            // Clearing both triggers and setting resolvingConnectionFailure makes one failure
            // start at most one resolution; onActivityResult clears the flag again.
            autoStartSignInFlow = false;
            signInClicked = false;
            resolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(mainActivity, googleApiClient, connectionResult, RC_SIGN_IN,
                    mainActivity.getResources().getString(com.brivitor.towerpowers.resources.R.string.unknown_error))) {
                // When no resolution could be started the flag is reset and Unity is notified, so
                // it stops waiting for sign-in.
                resolvingConnectionFailure = false;
                UnityPlayer.UnitySendMessage("PlatformServices", "SendGameServicesAccountUpdate", "");
            }
        }
    }

    /**
     * Reconnects at once; the outcome still arrives through onConnected or onConnectionFailed.
     */
    @Override
    public void onConnectionSuspended(int i) {
        log("GoogleApiClient connection suspened");
        googleApiClient.connect();
    }

    /**
     * Uses UnityPlayer.currentActivity rather than mainActivity, so a current Unity activity must
     * exist even during init.
     */
    private SharedPreferences openStorage() {
        return UnityPlayer.currentActivity.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    private void saveAutoSignIn(boolean autoSignIn) {
        SharedPreferences.Editor editor = openStorage().edit();
        editor.putBoolean("autoSignIn", autoSignIn);
        editor.apply();
    }

    private void disableAutoSignIn() {
        saveAutoSignIn(false);
    }

    private void enableAutoSignIn() {
        saveAutoSignIn(true);
    }

    /**
     * Defaults to true when nothing is stored, so a first launch tries to sign in by itself.
     */
    private void loadAutoSignIn() {
        SharedPreferences storage = openStorage();
        autoStartSignInFlow = storage.getBoolean("autoSignIn", true);
    }

    /**
     * Returns an empty string, not null, when signed out; sendScoresToGame relies on this so that
     * no score is marked as self.
     */
    public String getPlayerId() {
        if (!this.isSignedIn())
            return "";
        else
            return Games.Players.getCurrentPlayer(googleApiClient).getPlayerId();
    }

    public String getPlayerDisplayName() {
        if (!this.isSignedIn())
            return "";
        else
            return Games.Players.getCurrentPlayer(googleApiClient).getDisplayName();
    }

    public void showAchievements() {
        if (!this.isSignedIn())
            return;

        // The result comes back to onActivityResult with RC_SHOW_ACHIEVEMENTS, where a
        // reconnect-required code is handled.
        this.mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), RC_SHOW_ACHIEVEMENTS);
    }

    public void showLeaderboard(String leaderboardName) {
        if (!this.isSignedIn())
            return;

        // The name is mapped to an id first, so an unknown name throws before the screen opens.
        this.mainActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleApiClient, getLeaderboardId(leaderboardName)), RC_SHOW_LEADERBOARDS);
    }

    public void submitScore(String leaderboardName, int score) {
        if (!this.isSignedIn())
            return;

        // The pending result is not checked, so Unity gets no confirmation of the submit.
        Games.Leaderboards.submitScore(googleApiClient, getLeaderboardId(leaderboardName), score);
    }

    /**
     * Answers Unity on "SendLeaderboardScores" with the scores on success and with an empty list
     * when signed out, on a bad status or on a JSON error; a failure before the request is sent,
     * such as an unknown leaderboard name, is only logged and no message is sent.
     */
    public void getLeaderboardScores(final String name, int scoreToGet) {
        try {
            if (!this.isSignedIn()) {
                sendEmptyScoresToGame(name);
                return;
            }
            Games.Leaderboards.loadPlayerCenteredScores( //
                    googleApiClient,
                    // Leaderboard ID
                    getLeaderboardId(name),
                    // Time span: all time
                    2,
                    // Collection: public
                    0,
                    // Maximum number of scores to load
                    scoreToGet) //
                    .setResultCallback( //
                            new ResultCallback<Leaderboards.LoadScoresResult>() {
                                // Runs later, after the load finishes; name is captured as final
                                // so the reply names the same leaderboard.
                                public void onResult(Leaderboards.LoadScoresResult result) {
                                    try {
                                        if (isScoreValid(result))
                                            sendScoresToGame(name, result);
                                        else
                                            sendEmptyScoresToGame(name);
                                    }
                                    catch (Exception e) {
                                        PlatformAndroid.getInstance().logException(e);
                                        // A second try with an empty list keeps Unity from
                                        // waiting; if that fails too nothing more is reported.
                                        try {
                                            sendEmptyScoresToGame(name);
                                        }
                                        catch (Exception e1) {
                                            // do nothing
                                        }
                                    }
                                    finally {
                                        // frees the result's score buffer
                                        if (result != null)
                                            result.release();
                                    }
                                }
                            } //
                    );
        }
        catch (Exception e) {
            PlatformAndroid.getInstance().logException(e);
        }
    }

    /**
     * Sends {"leaderboard": name, "scores": []}, the same shape as sendScoresToGame with no
     * entries, so Unity parses one format.
     */
    private void sendEmptyScoresToGame(String leaderboardName) throws JSONException {
        UnityPlayer.UnitySendMessage("PlatformServices", "SendLeaderboardScores", //
                new JSONStringer().object() //
                        .key("leaderboard").value(leaderboardName) //
                        .key("scores").array() //
                        .endArray().endObject() //
                        .toString());
    }

    /**
     * For leaderboard "towerpower_leaderboard_scores" with one score, rank 1 by player A with 500
     * points, the message is
     * {"leaderboard":"towerpower_leaderboard_scores","scores":[{"rank":1,"name":"A","score":500,"self":false}]},
     * with self true when A is the signed-in player.
     */
    private void sendScoresToGame(String leaderboardName, Leaderboards.LoadScoresResult result) throws JSONException {
        JSONStringer stringer = new JSONStringer().object().key("leaderboard").value(leaderboardName).key("scores").array();
        for (LeaderboardScore score : result.getScores()) {
            if (score != null) {
                // The holder null check skips entries without a player; getPlayerId is called per
                // score and yields an empty string when signed out, so self is false then.
                boolean isSelf = score.getScoreHolder() != null && getPlayerId().equals(score.getScoreHolder().getPlayerId());
                stringer.object().key("rank").value(score.getRank()) //
                        .key("name").value(score.getScoreHolderDisplayName()) //
                        .key("score").value(score.getRawScore()) //
                        .key("self").value(isSelf) //
                        .endObject();
            }
        }
        stringer.endArray().endObject();
        UnityPlayer.UnitySendMessage("PlatformServices", "SendLeaderboardScores", stringer.toString());
    }

    /**
     * A result counts only if it exists, its status is STATUS_OK and it has a score buffer;
     * anything else leads to an empty list.
     */
    private boolean isScoreValid(Leaderboards.LoadScoresResult result) {
        return result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK && result.getScores() != null;
    }

    public void unlockAchievement(String achievementName) {
        if (!this.isSignedIn())
            return;

        Games.Achievements.unlock(googleApiClient, getAchievementId(achievementName));
    }

    public void progressAchievement(String achievementName, double progress) {
        // Zero or negative progress is dropped, so steps are never set to zero or below from here.
        if (!this.isSignedIn() || progress <= 0)
            return;

        // The cast truncates: 0.57 gives 5.7 and then 5 steps, while 0.05 gives 0 steps.
        int step = (int)(progress * 10);
        Games.Achievements.setSteps(googleApiClient, getAchievementId(achievementName), step);
    }

    /**
     * Looks up the string resource "leaderboard_" plus the name, so
     * "towerpower_leaderboard_scores" reads R.string.leaderboard_towerpower_leaderboard_scores; an
     * unknown name gives id 0 and getString throws Resources.NotFoundException.
     */
    private String getLeaderboardId(String name) {
        int resId = mainActivity.getResources().getIdentifier("leaderboard_" + name, "string", mainActivity.getPackageName());
        return mainActivity.getResources().getString(resId);
    }

    /**
     * Same lookup with the "achievement_" prefix, so "platformtest_achievement1" reads
     * R.string.achievement_platformtest_achievement1.
     */
    private String getAchievementId(String name) {
        int resId = mainActivity.getResources().getIdentifier("achievement_" + name, "string", mainActivity.getPackageName());
        return mainActivity.getResources().getString(resId);
    }

    /**
     * When signed out Unity gets an error text on "GameCenterSaveComplete" at once; otherwise the
     * write runs in the background and the same message follows with the text "onPostExecute".
     */
    public void saveGameState(final long playTime, final String data) {
        if (!this.isSignedIn()) {
            log("Requested game save on non signed in account! aborting...");
            UnityPlayer.UnitySendMessage("PlatformServices", "GameCenterSaveComplete", "Error trying to save on non signed in account.");
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    log("Started opening snapshot for save.");
                    // await() blocks the calling thread, which is why this runs in doInBackground;
                    // true creates the snapshot if missing, and conflicts keep the version with
                    // the longest played time.
                    Snapshots.OpenSnapshotResult result = Games.Snapshots.open(googleApiClient, "autosave", true, Snapshots.RESOLUTION_POLICY_LONGEST_PLAYTIME).await();
                    if (result.getStatus().isSuccess()) {
                        Snapshot snapshot = result.getSnapshot();
                        // getBytes uses the default charset, the same one new String(contents)
                        // uses when loading, so the text reads back as written on the same device.
                        snapshot.getSnapshotContents().writeBytes(data.getBytes());
                        SnapshotMetadataChange change = new SnapshotMetadataChange.Builder().setDescription("Auto save.").setPlayedTimeMillis(playTime).build();
                        log("Sending new save to game services.");
                        // Writes the bytes and the new metadata and closes the snapshot; the
                        // commit status is only logged.
                        Snapshots.CommitSnapshotResult commit = Games.Snapshots.commitAndClose(googleApiClient, snapshot, change).await();
                        log("Save game state result=" + commit.getStatus().toString());
                    }
                    else {
                        log("Error opening snapshot for save!!!");
                    }
                    return result.getStatus().getStatusCode();
                }
                catch (Exception e) {
                    PlatformAndroid.getInstance().logException(e);
                }
                // Reached only after an exception; onPostExecute ignores the code, so Unity gets
                // the same message either way.
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                UnityPlayer.UnitySendMessage("PlatformServices", "GameCenterSaveComplete", "onPostExecute");
            }
        }.execute();
    }

    /**
     * Unlike saveGameState, a signed-out call sends nothing to Unity.
     */
    public void loadGameStateAsync() {
        if (!this.isSignedIn()) {
            log("Requested game load async on non signed in account! aborting...");
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    log("Started opening snapshot for load.");
                    // false means a missing snapshot is not created, so with no save yet the open
                    // fails and Unity gets "SendGameStateNotFound".
                    Snapshots.OpenSnapshotResult result = Games.Snapshots.open(googleApiClient, "autosave", false, Snapshots.RESOLUTION_POLICY_LONGEST_PLAYTIME).await();
                    log("Load game state result=" + result.getStatus().toString());
                    if (result.getStatus().isSuccess()) {
                        Snapshot snapshot = result.getSnapshot();
                        try {
                            byte[] contents = snapshot.getSnapshotContents().readFully();
                            long playTime = snapshot.getMetadata().getPlayedTime();
                            // Unity receives {"playtime": played milliseconds, "data": saved text}
                            // on "SendGameStateLoad".
                            UnityPlayer.UnitySendMessage("PlatformServices", "SendGameStateLoad", //
                                    new JSONStringer().object() //
                                            .key("playtime").value(playTime) //
                                            .key("data").value(new String(contents)) //
                                            .endObject().toString());
                        }
                        catch (Exception e) {
                            PlatformAndroid.getInstance().logException(e);
                        }
                        finally {
                            // Closes the snapshot without writing, so reading leaves the stored
                            // save as it was; being in finally, it runs even when building the
                            // JSON fails.
                            Games.Snapshots.discardAndClose(googleApiClient, snapshot);
                        }
                    }
                    else {
                        log("Error opening snapshot for load!!!");
                        UnityPlayer.UnitySendMessage("PlatformServices", "SendGameStateNotFound", "");
                    }
                    return result.getStatus().getStatusCode();
                }
                catch (Exception e) {
                    PlatformAndroid.getInstance().logException(e);
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
            }
        }.execute();
    }

    /**
     * Opens without creating, then deletes by the snapshot's metadata; if no save exists nothing
     * is deleted and Unity is not told.
     */
    public void deleteGameState() {
        if (!this.isSignedIn()) {
            log("Requested game delete on non signed in account! aborting...");
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    log("Started opening snapshot for delete.");
                    Snapshots.OpenSnapshotResult result = Games.Snapshots.open(googleApiClient, "autosave", false, Snapshots.RESOLUTION_POLICY_LONGEST_PLAYTIME).await();
                    log("Open game for delete state result=" + result.getStatus().toString());
                    Snapshot snapshot = null;
                    if (result.getStatus().isSuccess()) {
                        snapshot = result.getSnapshot();
                        Snapshots.DeleteSnapshotResult deleteResult = Games.Snapshots.delete(googleApiClient, snapshot.getMetadata()).await();
                        log("Delete game result=" + deleteResult.getStatus().toString());
                    }
                    return result.getStatus().getStatusCode();
                }
                catch (Exception e) {
                    PlatformAndroid.getInstance().logException(e);
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
            }
        }.execute();
    }

    /**
     * The event id goes to Games as given, unlike leaderboard and achievement names, which are
     * mapped through string resources.
     */
    public void eventIncrement(String eventId, int amount) {
        if (!this.isSignedIn())
            return;

        Games.Events.increment(googleApiClient, eventId, amount);
    }

    /**
     * Requests a server auth code and only logs whether one arrived; nothing reaches Unity, and
     * sign-in is not checked first.
     */
    public void getGoogleAuthToken() {
        Games.getGamesServerAuthCode(googleApiClient, "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").setResultCallback(new ResultCallback<Games.GetServerAuthCodeResult>() {
            @Override
            public void onResult(Games.GetServerAuthCodeResult result) {
                String code = result.getCode();
                // The auth code itself is not logged, only whether one was received
                String msg = (code == null) ? "NULL" : "<received>";
                log("CODE *********************> " + msg);
            }
        });
    }
}
