// Stand-in for Play Games' Leaderboard: its id, name and score order.
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
    public static final int SCORE_ORDER_LARGER_IS_BETTER = 1;

    private final String leaderboardId;

    public Leaderboard(String leaderboardId) {
        this.leaderboardId = leaderboardId;
    }

    public String getLeaderboardId() { return leaderboardId; }
    /** The stand-in service knows no display names: the id is shown. */
    public String getDisplayName() { return leaderboardId; }
    public int getScoreOrder() { return SCORE_ORDER_LARGER_IS_BETTER; }
}
