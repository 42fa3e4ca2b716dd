// Stand-in for the PlayHaven SDK's PHPurchase (a virtual good offered by content), which can't be
// had here. It keeps the resolution reported for it.
package com.playhaven.src.publishersdk.content;

import android.app.Activity;

public class PHPurchase {
    public enum Resolution { Buy, Cancel, Error }

    public String product;
    public String name;
    public int quantity;
    public String receipt;
    public String callback;
    public String contentview_intent;
    /** The reported outcome, null until reportResolution. */
    public Resolution resolution;

    public PHPurchase(String contentviewIntent) {
        this.contentview_intent = contentviewIntent;
    }

    public void reportResolution(Resolution resolution, Activity activity) {
        this.resolution = resolution;
    }
}
