// Stand-in for Google Play Games' Leaderboards: an in-memory server keeping each player's best
// score per leaderboard; submissions are logged under the tag "Games".
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
    // leaderboard id -> player id -> that player's best score (rank unused here)
    private static final Map<String, Map<String, LeaderboardScore>> bestScores = new HashMap<>();

    public Leaderboards() {
    }

    public static final class LoadScoresResult implements Result {
        private final Status status;
        private final List<LeaderboardScore> scores;

        LoadScoresResult(Status status, List<LeaderboardScore> scores) {
            this.status = status;
            this.scores = scores;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }

        // frees the score buffer: no scores are left to read
        public void release() {
            scores.clear();
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        GoogleApiClient.checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Player player = Games.Players.getCurrentPlayer(client);
        Log.i("Games", "submitScore " + leaderboardId + " " + score);
        keepBest(leaderboardId, player, score);
    }

    // Answers the leaderboard's scores best first (rank 1 = best), at most maxResults of them.
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        GoogleApiClient.checkConnected(client);
        List<LeaderboardScore> sorted;
        synchronized (bestScores) {
            sorted = new ArrayList<>(bestScores.getOrDefault(leaderboardId, new HashMap<>()).values());
        }
        sorted.sort(Comparator.comparingLong(LeaderboardScore::getRawScore).reversed());
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (int i = 0; i < sorted.size() && i < maxResults; i++) {
            LeaderboardScore score = sorted.get(i);
            ranked.add(new LeaderboardScore(i + 1, score.getScoreHolder(), score.getRawScore()));
        }
        return new PendingResult<>(new LoadScoresResult(new Status(GamesStatusCodes.STATUS_OK), ranked));
    }

    // test hook: puts another player's score on a leaderboard (kept only if it is that player's best)
    public static void putScore(String leaderboardId, String playerId, String displayName, long score) {
        keepBest(leaderboardId, new Player(playerId, displayName), score);
    }

    private static void keepBest(String leaderboardId, Player player, long score) {
        synchronized (bestScores) {
            Map<String, LeaderboardScore> scores = bestScores.computeIfAbsent(leaderboardId, id -> new LinkedHashMap<>());
            LeaderboardScore best = scores.get(player.getPlayerId());
            if (best == null || score > best.getRawScore()) {
                scores.put(player.getPlayerId(), new LeaderboardScore(0, player, score));
            }
        }
    }
}
