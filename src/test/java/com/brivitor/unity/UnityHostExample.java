package com.brivitor.unity;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches LemonChiliActivity under Robolectric as Android would, then plays Unity's
 * part, calling the bridge classes as Unity's scripts do and printing each message that Unity
 * receives. Run it with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playUnitysPart() {
        UnityHost.start();
        System.out.println("LemonChiliActivity up: " + UnityPlayer.currentActivity.getClass().getName());

        LemonChiliGameServices games = new LemonChiliGameServices();
        call("GameServices.SignIn()", games::SignIn);
        System.out.println("  signed in as " + games.GetPlayerDisplayName() + " (" + games.GetPlayerId() + ")");
        call("GameServices.SubmitScore(\"towerpower_leaderboard_scores\", 1200)",
                () -> games.SubmitScore("towerpower_leaderboard_scores", 1200));
        call("GameServices.GetLeaderboardScores(\"towerpower_leaderboard_scores\", 10)",
                () -> games.GetLeaderboardScores("towerpower_leaderboard_scores", 10));

        // the product as the store's console lists it
        BillingClient.addProduct("gems.pack1", BillingClient.SkuType.INAPP, 1990000, "EUR", "1,99 €");
        LemonChiliStore store = new LemonChiliStore();
        store.RegisterProduct("gems.pack1", true);
        call("Store.Init(licenseKey)", () -> store.Init(""));

        call("Notifications.ScheduleLocalNotification(3600, \"Towers\", \"Your towers wait for you\", 1)",
                () -> new LemonChiliNotifications().ScheduleLocalNotification(3600, "Towers", "Your towers wait for you", 1));
        call("GameAnalytics.LevelAchieved(7, 1200)", () -> new LemonChiliGameAnalytics().LevelAchieved(7, 1200));
        for (String message : UnityHost.logs("GameAnalytics")) {
            System.out.println("  GameAnalytics got: " + message);
        }
    }

    private static void call(String name, Runnable call) {
        System.out.println("Unity calls " + name);
        call.run();
        for (String message : UnityHost.received()) {
            System.out.println("  Unity receives " + message);
        }
    }
}
