// Stand-in for the PlayHaven SDK's PHPublisherOpenRequest (reports an app open), which can't be
// had here; it is recorded by PHAPIRequest.send.
package com.playhaven.src.publishersdk.open;

import android.content.Context;

import com.playhaven.src.common.PHAPIRequest;

public class PHPublisherOpenRequest extends PHAPIRequest {
    public final Context context;

    public PHPublisherOpenRequest(Context context) {
        this.context = context;
    }
}
