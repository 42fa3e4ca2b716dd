// Stand-in for Amazon GameCircle's GetPlayerScoreResponse: the player's rank and score.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.RequestResponse;

public class GetPlayerScoreResponse extends RequestResponse {
    private final int rank;
    private final long score;

    public GetPlayerScoreResponse(ErrorCode error, int rank, long score) {
        super(error);
        this.rank = rank;
        this.score = score;
    }

    public int getRank() { return rank; }
    public long getScoreValue() { return score; }
}
