// Stand-in for Amazon GameCircle's RequestPlayerProfileResponse.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse {
    private final Player player;

    public RequestPlayerProfileResponse(Player player) {
        // This stub never reports an error here.
        super(null);
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
