// Stand-in for Amazon GameCircle's ProfilesClient: the signed-in player's profile.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

public class ProfilesClient {
    public String alias = "Me";

    public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile(Object... userData) {
        return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse(new Player(alias)));
    }
}
