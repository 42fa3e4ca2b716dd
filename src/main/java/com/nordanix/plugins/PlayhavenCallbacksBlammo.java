/*
 * Answers purchase requests with an empty callback that does nothing with the product ID.
 */
package com.nordanix.plugins;

import com.nordanix.plugins.aads.playhaven.PlayHavenCallbacks;

public class PlayhavenCallbacksBlammo implements PlayHavenCallbacks {
    @Override
    public void onPlayHavenShouldMakePurchase(String productID) {
    }
}
