// Stand-in for Play Games' LeaderboardScoreBuffer.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed, unlike Play Games' DataHolder-backed score buffer.
 */
public class LeaderboardScoreBuffer {
    private List<LeaderboardScore> items;

    public LeaderboardScoreBuffer(List<LeaderboardScore> items) { this.items = new ArrayList<LeaderboardScore>(items); }
    public int getCount() { return items.size(); }
    public LeaderboardScore get(int index) { return items.get(index); }
    public void close() { items = new ArrayList<LeaderboardScore>(); }
}
