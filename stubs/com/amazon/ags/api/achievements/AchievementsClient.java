// Stand-in for Amazon GameCircle's AchievementsClient: the player's progress per achievement id,
// kept in memory.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

import java.util.HashMap;
import java.util.Map;

public class AchievementsClient {
    public final Map<String, Float> progress = new HashMap<String, Float>();
    public int overlaysShown;

    public AGResponseHandle<GetAchievementResponse> getAchievement(String id) {
        Float p = progress.get(id);
        return new AGResponseHandle<GetAchievementResponse>(new GetAchievementResponse(new Achievement(id, p == null ? 0f : p)));
    }

    public AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float percentComplete, Object... userData) {
        Float p = progress.get(id);
        progress.put(id, Math.min(100f, Math.max(p == null ? 0f : p, percentComplete)));
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
    }

    public AGResponseHandle<RequestResponse> resetAchievement(String id, Object... userData) {
        progress.remove(id);
        return new AGResponseHandle<RequestResponse>(new RequestResponse(null));
    }

    public AGResponseHandle<RequestResponse> resetAchievements(Object... userData) {
        progress.clear();
        return new AGResponseHandle<RequestResponse>(new RequestResponse(null));
    }

    /**
     * Only counts the call and shows nothing, unlike GameCircle, which opens its achievements
     * overlay.
     */
    public AGResponseHandle<RequestResponse> showAchievementsOverlay(Object... userData) {
        overlaysShown++;
        return new AGResponseHandle<RequestResponse>(new RequestResponse(null));
    }
}
