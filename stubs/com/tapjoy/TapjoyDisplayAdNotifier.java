// Stand-in for the Tapjoy SDK's TapjoyDisplayAdNotifier callback interface, which can't be had here.
package com.tapjoy;

/** Answer to getDisplayAd; the view is the banner. */
public interface TapjoyDisplayAdNotifier {
    void getDisplayAdResponse(android.view.View adView);
    void getDisplayAdResponseFailed(String error);
}
