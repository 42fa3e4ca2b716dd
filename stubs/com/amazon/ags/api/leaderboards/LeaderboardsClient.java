// Stand-in for Amazon GameCircle's LeaderboardsClient: the player's best score per leaderboard
// id, kept in memory (the only player on the stand-in boards, so rank 1 once a score exists).
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public final Map<String, Long> bestScores = new HashMap<String, Long>();
    public int overlaysShown;

    public AGResponseHandle<SubmitScoreResponse> submitScore(String id, long score, Object... userData) {
        Long best = bestScores.get(id);
        if (best == null || score > best) bestScores.put(id, score);
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
    }

    public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String id, LeaderboardFilter filter, Object... userData) {
        Long best = bestScores.get(id);
        ErrorCode error = filter == null ? ErrorCode.DATA_VALIDATION_ERROR : null;
        return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse(error, best == null ? -1 : 1, best == null ? 0 : best));
    }

    public AGResponseHandle<RequestResponse> showLeaderboardsOverlay(Object... userData) {
        overlaysShown++;
        return new AGResponseHandle<RequestResponse>(new RequestResponse(null));
    }
}
