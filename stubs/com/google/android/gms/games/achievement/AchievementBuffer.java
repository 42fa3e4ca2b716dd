// Stand-in for Play Games' AchievementBuffer: the achievements a load returned.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<Achievement>(items);
    }

    public int getCount() { return items.size(); }
    public Achievement get(int index) { return items.get(index); }
    /**
     * Items already got stay usable after close here, whereas Play Games buffer entries are valid
     * only until the buffer is closed.
     */
    public void close() { items = new ArrayList<Achievement>(); }
}
