// Stand-in for Amazon GameCircle's Achievement: an achievement and the player's progress on it.
package com.amazon.ags.api.achievements;

public class Achievement {
    private final String id;
    private final float progress;

    public Achievement(String id, float progress) {
        this.id = id;
        this.progress = progress;
    }

    /** The stand-in service knows no titles: the id is shown. */
    public String getTitle() { return id; }
    public float getProgress() { return progress; }
    public boolean isHidden() { return false; }
    public boolean isUnlocked() { return progress >= 100f; }
}
