/*
 * Exercises LemonChiliGameServices under Robolectric by calling it as Unity does and checking what
 * Unity receives, what gets logged, and which screens get started. UnityHost.start launches the
 * activity and resets the cursor of UnityHost.received(). received() first idles the main looper
 * and then returns only the messages logged since its last call, so each test drains it between
 * steps to keep later checks apart. GoogleApiClient.failNextConnect makes the next connection
 * attempt fail with a given result. The answer helper plays the reply of a screen that the code
 * started for a result.
 */
package com.brivitor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    /**
     * Tests check this with contains rather than equality, because other messages can arrive in
     * the same batch.
     */
    private static final String UPDATE = "SendGameServicesAccountUpdate()";
    private static final String BOARD = "towerpower_leaderboard_scores";

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under tag, because the index is
     * then -1.
     */
    private static String lastLog(String tag) {
        List<String> lines = UnityHost.logs(tag);
        return lines.get(lines.size() - 1);
    }

    /**
     * received() idles the main looper so that any queued sign-in work has run before the count is
     * compared; an unchanged count under "GoogleApiClient" means AutoSignIn made no connection
     * attempt.
     */
    private static void nextLaunchDoesNotAutoSignIn() {
        UnityHost.start();
        int before = UnityHost.logs("GoogleApiClient").size();
        new LemonChiliGameServices().AutoSignIn();
        UnityHost.received();
        assertEquals(before, UnityHost.logs("GoogleApiClient").size());
    }

    /**
     * Reads the message text of the newest dialog; this works only if that dialog shows its text
     * in android.R.id.message.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * received() also drains the messages, so what a test checks afterwards is only what came
     * after sign-in.
     */
    private static LemonChiliGameServices signIn() {
        LemonChiliGameServices services = new LemonChiliGameServices();
        services.SignIn();
        assertTrue(UnityHost.received().contains(UPDATE));
        return services;
    }

    // answers the screen started for a result; returns its request code
    private static int answer(Activity activity, int resultCode) {
        // The result is null if no screen was started for a result, and the next line would then
        // throw.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        return started.requestCode;
    }

    /**
     * Passing an empty list gives "scores":[], which is how an empty board is expected to arrive.
     */
    private static String scores(String list) {
        return "SendLeaderboardScores({\"leaderboard\":\"" + BOARD + "\",\"scores\":[" + list + "]})";
    }

    @Test
    public void accountSignsInAndOutAndSignOutStopsNextAutoSignIn() {
        UnityHost.start();
        LemonChiliGameServices services = new LemonChiliGameServices();
        services.AutoSignIn();
        assertTrue(UnityHost.received().contains(UPDATE));
        assertTrue(services.IsSignedIn());
        assertEquals("g10000000000000000001", services.GetPlayerId());
        assertEquals("Player One", services.GetPlayerDisplayName());
        services.SignOut();
        assertTrue(UnityHost.received().contains(UPDATE));
        assertFalse(services.IsSignedIn());
        // The concatenation is empty only if both the id and the name are empty.
        assertEquals("", services.GetPlayerId() + services.GetPlayerDisplayName());
        nextLaunchDoesNotAutoSignIn();
    }

    @Test
    public void signInFailuresAndScreenResults() {
        UnityHost.start();
        // A cancelled AutoSignIn must also stop the next launch from signing in automatically,
        // which is checked at 88.
        GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.CANCELED));
        new LemonChiliGameServices().AutoSignIn();
        UnityHost.received();
        nextLaunchDoesNotAutoSignIn();
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliGameServices services = new LemonChiliGameServices();

        // A ConnectionResult that carries a PendingIntent is resolvable, so SignIn starts it for a
        // result instead of failing outright.
        PendingIntent pi = PendingIntent.getActivity(activity, 0, new Intent("sign.in"), PendingIntent.FLAG_IMMUTABLE);
        ConnectionResult resolvable = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, pi);
        GoogleApiClient.failNextConnect(resolvable);
        services.SignIn();
        UnityHost.received();
        // The resolution is started with request code 9001, and answering it with RESULT_OK
        // finishes the sign-in.
        assertEquals(9001, answer(activity, Activity.RESULT_OK));
        assertTrue(UnityHost.received().contains(UPDATE));
        assertTrue(services.IsSignedIn());

        services.ShowAchievements();
        // The achievements screen uses request code 9002, and a result code of 10001 from it
        // leaves the player signed out, after another account update.
        assertEquals(9002, answer(activity, 10001));
        assertTrue(UnityHost.received().contains(UPDATE));
        assertFalse(services.IsSignedIn());

        // An error with no resolution still sends the account update and shows the generic
        // message.
        GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
        services.SignIn();
        assertTrue(UnityHost.received().contains(UPDATE));
        assertEquals("Something went wrong. Please try again.", dialogText());

        GoogleApiClient.failNextConnect(resolvable);
        services.SignIn();
        UnityHost.received();
        // A resolution that comes back with anything but RESULT_OK shows the sign-in specific
        // message rather than the generic one.
        assertEquals(9001, answer(activity, Activity.RESULT_FIRST_USER));
        assertEquals("Could not sign in to Google Play Games. Please try again.", dialogText());
    }

    @Test
    public void leaderboardScoresReachUnityOrFallBack() {
        LemonChiliActivity activity = UnityHost.start();
        LemonChiliGameServices services = signIn();
        services.SubmitScore(BOARD, 9000001);
        // Adds another player's score under the id that BOARD is expected to resolve to. Ordering
        // is by score: 9000001 is rank 1 and flagged self, and 9000000 is rank 2.
        Leaderboards.putScore("CgkI0000000000EAIQAw", "g-gameservices-test", "Ann", 9000000);
        services.GetLeaderboardScores(BOARD, 2);
        // With a limit of 2, both entries arrive in one message, and the exact list means nothing
        // else was sent.
        assertEquals(List.of(scores("{\"rank\":1,\"name\":\"Player One\",\"score\":9000001,\"self\":true},"
                + "{\"rank\":2,\"name\":\"Ann\",\"score\":9000000,\"self\":false}")), UnityHost.received());
        services.ShowLeaderboard(BOARD);
        assertEquals(9003, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // An unknown board name sends nothing to Unity; the logged Resources$NotFoundException
        // shows that names are resolved through Android resources.
        services.GetLeaderboardScores("no_such_board", 5);
        assertEquals(List.of(), UnityHost.received());
        assertTrue(lastLog("LCU:PlatformAndroid").startsWith("Exception: android.content.res.Resources$NotFoundException"));
        services.SignOut();
        UnityHost.received();
        // When signed out, an empty score list is still sent, so Unity always gets a reply.
        services.GetLeaderboardScores(BOARD, 5);
        assertEquals(List.of(scores("")), UnityHost.received());
    }

    @Test
    public void achievementsUnlockAndProgressInTenths() {
        UnityHost.start();
        LemonChiliGameServices services = signIn();
        services.SubmitAchievementComplete("platformtest_achievement1");
        assertEquals("unlock CgkI0000000000EAIQAQ", lastLog("Games"));
        // The progress value is counted in tenths and truncated: 2.57 × 10 = 25.7 becomes 25
        // steps. The calls with 0 and -1 log nothing further, so 25 stays the last line.
        services.SubmitAchievementProgress("platformtest_achievement2", 2.57);
        services.SubmitAchievementProgress("platformtest_achievement2", 0);
        services.SubmitAchievementProgress("platformtest_achievement2", -1);
        assertEquals("setSteps CgkI0000000000EAIQAg 25", lastLog("Games"));
    }

    @Test
    public void savedGameIsSavedLoadedAndDeleted() {
        UnityHost.start();
        LemonChiliGameServices services = signIn();
        // The embedded quote checks escaping: the loaded JSON must carry a\"b, together with the
        // playtime 4242.
        services.SaveGameState(4242, "a\"b");
        assertEquals(List.of("GameCenterSaveComplete(onPostExecute)"), UnityHost.received());
        services.LoadGameStateAsync();
        assertEquals(List.of("SendGameStateLoad({\"playtime\":4242,\"data\":\"a\\\"b\"})"), UnityHost.received());
        assertEquals("discard autosave", lastLog("Games"));
        // After the delete, loading reports that no saved game was found.
        services.DeleteGameState();
        services.LoadGameStateAsync();
        assertEquals(List.of("SendGameStateNotFound()"), UnityHost.received());
        services.SignOut();
        UnityHost.received();
        services.SaveGameState(1, "x");
        // When signed out, the save completes at once with an error text instead of onPostExecute.
        assertEquals(List.of("GameCenterSaveComplete(Error trying to save on non signed in account.)"), UnityHost.received());
    }

    @Test
    public void eventIncrementReachesServiceOnlyWhenSignedIn() {
        UnityHost.start();
        LemonChiliGameServices services = signIn();
        services.EventIncrement("event_gameservices_test", 3);
        assertEquals("increment event_gameservices_test 3 total 3", lastLog("Games"));
        services.SignOut();
        services.EventIncrement("event_gameservices_test", 3);
        // The last "Games" line still being signOut shows that the signed-out increment never
        // reached the service.
        assertEquals("signOut", lastLog("Games"));
    }
}
