// Stand-in for Amazon GameCircle's GetAchievementResponse.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class GetAchievementResponse extends RequestResponse {
    private final Achievement achievement;

    public GetAchievementResponse(Achievement achievement) {
        // This stub never reports an error here.
        super(null);
        this.achievement = achievement;
    }

    public Achievement getAchievement() { return achievement; }
}
