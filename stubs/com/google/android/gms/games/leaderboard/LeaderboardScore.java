// Stand-in for Google Play Games' LeaderboardScore: one player's rank and score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final long rank;
    private final Player scoreHolder;
    private final long rawScore;

    LeaderboardScore(long rank, Player scoreHolder, long rawScore) {
        this.rank = rank;
        this.scoreHolder = scoreHolder;
        this.rawScore = rawScore;
    }

    public long getRank() {
        return rank;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder.getDisplayName();
    }

    public long getRawScore() {
        return rawScore;
    }
}
