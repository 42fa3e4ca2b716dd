// Stand-in for Play Games' LeaderboardScore: one ranked score and its holder.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final long rank;
    private final long score;
    private final Player holder;

    public LeaderboardScore(long rank, long score, Player holder) {
        this.rank = rank;
        this.score = score;
        this.holder = holder;
    }

    /**
     * Rank and score come out as plain decimal numbers here, while Play Games formats them for the
     * locale and the leaderboard's score format.
     */
    public String getDisplayRank() { return String.valueOf(rank); }
    public String getDisplayScore() { return String.valueOf(score); }
    public Player getScoreHolder() { return holder; }
}
