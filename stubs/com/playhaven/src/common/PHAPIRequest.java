// Stand-in for the PlayHaven SDK's PHAPIRequest (a request to the PlayHaven server), which can't
// be had here. Sent requests are recorded in order instead of going to the server.
package com.playhaven.src.common;

import java.util.ArrayList;
import java.util.List;

public class PHAPIRequest {
    /** Requests sent, in order. */
    public static final List<PHAPIRequest> sent = new ArrayList<PHAPIRequest>();

    public void send() {
        sent.add(this);
    }
}
