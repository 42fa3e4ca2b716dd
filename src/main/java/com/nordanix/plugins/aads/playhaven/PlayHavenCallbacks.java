package com.nordanix.plugins.aads.playhaven;

/**
 * Play Haven request callbacks.
 */
public interface PlayHavenCallbacks {
    /**
     * Request purchase of the item identified by {@code productID}.
     */
    public void onPlayHavenShouldMakePurchase(String productID);
}
