/*
 * Gives Unity a flat set of PascalCase calls for game services, each passing its arguments
 * unchanged to the GameServicesHelper held by the PlatformAndroid singleton. Sign-in state,
 * name-to-id mapping, async loading and the messages sent back to Unity all live in that helper.
 */
package com.brivitor.unity;

import android.util.Log;

public class LemonChiliGameServices {
	private static final String TAG = "LCU:GameServices";
	private static void log(String msg) {
		Log.i(TAG, msg);
	}

	private GameServicesHelper gameServices;

	/**
	 * The helper is fetched once here and every method below uses that same instance.
	 */
	public LemonChiliGameServices() {
		gameServices = PlatformAndroid.getInstance().getGameServices();
	}

	// API callable from Unity

	public void AutoSignIn() {
		gameServices.autoSignIn();
	}

	public boolean IsSignedIn() {
		return gameServices.isSignedIn();
	}

	public void SignIn() {
		log("Signin requested.");
		// true marks the attempt as user-started, so a failed connection starts the resolution
		// flow even when auto sign-in is off.
		gameServices.connect(true);
	}

	public void SignOut() {
		log("Performing sign out.");
		// true also stores auto sign-in as off, so the next launch does not connect by itself.
		gameServices.disconnect(true);
	}

	public String GetPlayerId() {
		return gameServices.getPlayerId();
	}

	public String GetPlayerDisplayName() {
		return gameServices.getPlayerDisplayName();
	}

	public void SubmitScore(String leaderboardName, int score) {
		gameServices.submitScore(leaderboardName, score);
	}

	public void GetLeaderboardScores(String leaderboardName, int nbScoreToGet) {
		gameServices.getLeaderboardScores(leaderboardName, nbScoreToGet);
	}

	/**
	 * progress is passed unchanged; the helper drops values at or below zero and scales the rest
	 * by ten into whole steps.
	 */
	public void SubmitAchievementProgress(String achievementName, double progress) {
		gameServices.progressAchievement(achievementName, progress);
	}

	public void SubmitAchievementComplete(String achievementName) {
		gameServices.unlockAchievement(achievementName);
	}

	public void ShowLeaderboard(String leaderboardName) {
		gameServices.showLeaderboard(leaderboardName);
	}

	public void ShowAchievements() {
		gameServices.showAchievements();
	}

	public void SaveGameState(long playedTimeInMillis, String data) {
		gameServices.saveGameState(playedTimeInMillis, data);
	}

	public void LoadGameStateAsync() {
		gameServices.loadGameStateAsync();
	}

	public void DeleteGameState() {
		gameServices.deleteGameState();
	}

	public void EventIncrement(String eventId, int numberOfTime) {
		gameServices.eventIncrement(eventId, numberOfTime);
	}

	public void ResetAchievements() {
	}
}
