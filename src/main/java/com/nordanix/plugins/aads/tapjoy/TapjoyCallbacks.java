package com.nordanix.plugins.aads.tapjoy;

/**
 * Tapjoy callbacks to the game.
 */
public interface TapjoyCallbacks {
	/**
	 * The total of Tapjoy points moved into the local "tjpending" store and not yet claimed.
	 */
	public void onTapjoyPointsReceived(int points);
}
