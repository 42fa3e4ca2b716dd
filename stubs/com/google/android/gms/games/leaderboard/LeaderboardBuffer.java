// Stand-in for Play Games' LeaderboardBuffer.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

/**
 * List-backed, unlike Play Games' DataHolder-backed buffer.
 */
public class LeaderboardBuffer {
    private List<Leaderboard> items;

    public LeaderboardBuffer(List<Leaderboard> items) { this.items = new ArrayList<Leaderboard>(items); }
    public int getCount() { return items.size(); }
    public Leaderboard get(int index) { return items.get(index); }
    public void close() { items = new ArrayList<Leaderboard>(); }
}
