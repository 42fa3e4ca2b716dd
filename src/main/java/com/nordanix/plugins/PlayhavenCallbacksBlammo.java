package com.nordanix.plugins;

import com.nordanix.plugins.aads.playhaven.PlayhavenCallbacks;

/**
 * Purchase requests from Play Haven are accepted and ignored, so no purchase is started.
 */
public class PlayhavenCallbacksBlammo implements PlayhavenCallbacks {
    @Override
    public void onPlayHavenShouldMakePurchase(String product_id) {
    }
}
