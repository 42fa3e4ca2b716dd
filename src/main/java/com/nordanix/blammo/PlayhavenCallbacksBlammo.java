/*
 * Answers PlayHaven purchase requests by doing nothing, so each product ID is dropped.
 */
package com.nordanix.blammo;

import com.nordanix.plugins.aads.playhaven.PlayHavenCallbacks;

public class PlayhavenCallbacksBlammo implements PlayHavenCallbacks {
	@Override
	public void onPlayHavenShouldMakePurchase(String productID) {
		// ignore
	}
}
