// Stand-in for the PlayHaven SDK's PHPublisherIAPTrackingRequest (reports a purchase outcome),
// which can't be had here; it is recorded by PHAPIRequest.send.
package com.playhaven.src.publishersdk.purchases;

import android.app.Activity;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;

public class PHPublisherIAPTrackingRequest extends PHAPIRequest {
    public final String product;
    public final int quantity;
    public final PHPurchase.Resolution resolution;
    /** The purchase offered by content, null for a purchase the game made itself. */
    public final PHPurchase purchase;

    public PHPublisherIAPTrackingRequest(Activity activity, String product, int quantity, PHPurchase.Resolution resolution) {
        this.product = product;
        this.quantity = quantity;
        this.resolution = resolution;
        this.purchase = null;
    }

    public PHPublisherIAPTrackingRequest(Activity activity, PHPurchase purchase) {
        this.product = purchase.product;
        this.quantity = purchase.quantity;
        this.resolution = purchase.resolution;
        this.purchase = purchase;
    }
}
