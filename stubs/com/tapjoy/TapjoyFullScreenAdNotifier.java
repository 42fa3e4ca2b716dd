// Stand-in for the Tapjoy SDK's TapjoyFullScreenAdNotifier callback interface, which can't be had here.
package com.tapjoy;

/** Answer to getFullScreenAd. */
public interface TapjoyFullScreenAdNotifier {
    void getFullScreenAdResponse();
    void getFullScreenAdResponseFailed(int error);
}
